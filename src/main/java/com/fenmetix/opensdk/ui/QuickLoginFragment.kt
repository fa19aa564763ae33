/*
 * Drives the quick sign-in page from the activity-scoped UserViewModel. Every change of the stored
 * accounts re-sorts the list newest first, refreshes an open account window and keeps a selected
 * account in current. The account window, opened from the more-accounts button, selects, deletes
 * or adds an account; a delete goes through the view model, and the new list comes back through
 * showUsers. The sign-in button hands a post of the selected account's open id and token to
 * ThreadExecutor.
 */
package com.fenmetix.opensdk.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.api.UserHandler
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.AbstractLoginFragment
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.OpenSDKUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.libopensdk.viewModel.UserViewModelFactory
import com.fenmetix.opensdk.domain.interactor.impl.MainThreadCallback
import com.fenmetix.opensdk.domain.interactor.impl.UserResponseCallback
import com.fenmetix.opensdk.quicklogin.R

/**
 * Quick sign-in with a stored account: the last account used is offered first; the account list picks another,
 * deletes one (after confirming) or adds one (the default sign-in page).
 */
class QuickLoginFragment : AbstractLoginFragment() {

    private lateinit var userViewModel: UserViewModel
    private var users: List<User> = emptyList()
    private var current: User? = null
    /**
     * Set only while the account window is shown, so showUsers can refresh or close it.
     */
    private var historyWindow: AccountHistoryWindow? = null

    private lateinit var iconView: ImageView
    private lateinit var nameView: TextView

    override fun setRootLayoutId() = R.layout.opensdk_quick_login

    override fun initView(rootView: View) {
        iconView = rootView.findViewById<ImageView>(R.id.account_icon)
        nameView = rootView.findViewById<TextView>(R.id.account_name)
        val accountFrame = rootView.findViewById<View>(R.id.account_frame)
        rootView.findViewById<View>(R.id.close).setOnClickListener { onClose() }
        rootView.findViewById<View>(R.id.more_account).setOnClickListener { showAccounts(accountFrame) }
        // Does nothing while no account is selected.
        rootView.findViewById<View>(R.id.login).setOnClickListener { current?.let { login(it) } }

        // Scoped to the activity, so other pages of the same activity share this view model.
        userViewModel = ViewModelProvider(requireActivity(), UserViewModelFactory(OpenSDK.userRepository))
            .get(UserViewModel::class.java)
        // Tied to the view's lifecycle, so no list reaches views that were destroyed.
        userViewModel.allUsers.observe(viewLifecycleOwner) { list -> showUsers(list) }
    }

    private fun showUsers(list: List<User>) {
        // Newest first: times 100, 300, 200 give the order 300, 200, 100.
        users = list.sortedByDescending { it.time }
        historyWindow?.submitList(users)
        // No stored account is left, so this page has nothing to offer.
        if (users.isEmpty()) {
            historyWindow?.dismiss()
            addAccount()
            return
        }
        // Keeps the current account while it is still stored. On first load, or after the current
        // account was deleted, the newest account is selected.
        if (users.none { it.openId == current?.openId }) {
            select(users[0].openId)
        }
    }

    private fun select(openId: String) {
        // An open id that is not in the list changes nothing.
        val user = users.firstOrNull { it.openId == openId } ?: return
        current = user
        iconView.setImageResource(UserListAdapter.quickIcon(user))
        nameView.text = UserListAdapter.displayName(user)
    }

    private fun showAccounts(anchor: View) {
        val content = LayoutInflater.from(requireContext()).inflate(R.layout.opensdk_account_history_window, null)
        val window = AccountHistoryWindow(content, anchor.width, ViewGroup.LayoutParams.WRAP_CONTENT, true,
            { openId -> select(openId) },
            { addAccount() },
            { openId -> ConfirmDialog(requireContext()) { userViewModel.delete(openId) } })
        // Setting the field only once the window is shown, and clearing it on dismiss, keeps
        // historyWindow pointing at a visible window.
        window.setOnDismissListener { historyWindow = null }
        window.submitList(users)
        window.show(anchor) { historyWindow = window }
    }

    /**
     * The default sign-in page, told that it came from here.
     */
    private fun addAccount() {
        Broadcast.buildEvent()
            .apiId(ApiType.DEFAULT_LOGIN)
            .withStr(PREVIOUS_PAGE, UIPageType.QUICK.name)
            .withStr("back_button", "true")
            .broadcast()
    }

    /**
     * Signs in again with the account's stored token; it keeps the sign-in type it was made with.
     */
    private fun login(user: User) {
        onLoginWaiting(UserListAdapter.displayName(user))
        val params = mapOf(
            "open_id" to user.openId,
            "token" to user.token,
            "device_id" to OpenSDKUtil.getDeviceId(requireContext())
        )
        ThreadExecutor.getInstance().execute {
            // The page's handlers are wrapped in MainThreadCallback with MainThreadImpl. Success
            // goes to onLoginSuccess and failure to onLoginFail.
            ApiClient().doPost("open/login/token", params, UserResponseCallback(user.pageId,
                MainThreadCallback(MainThreadImpl.getInstance(), object : Interactor.Callback<UserResponse> {
                    override fun success(t: UserResponse) = onLoginSuccess(t)

                    override fun fail(error: ApiError) = onLoginFail(error)
                })), UserHandler())
        }
    }
}
