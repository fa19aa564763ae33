/*
 * Runs the login flow: it waits for the stored user list from UserViewModel, builds a
 * MainPresenterImpl from the first list delivered, and turns the presenter's callbacks (login
 * success, failure, waiting, binding) into activity results. Fragments reach the activity through
 * FragmentBridge to manage the back stack, and pressing back at the root cancels with
 * LOGIN_CANCEL. When the user picks switch in the waiting dialog, the switchAccount flag is set,
 * and later success and failure callbacks return without effect until the next waiting notice
 * clears it. A completed login stores the user and returns open_id and token to the caller.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.isdk.ISwitchAccountListener
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.MainPresenter
import com.fenmetix.libopensdk.service.login.presenter.impl.MainPresenterImpl
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel

/**
 * 登录统一主界面
 */
class MainLoginActivity : ActivityWithDialog(), FragmentBridge, MainView {

    /**
     * Stays null until the user list first arrives, so every call through it before then is
     * skipped.
     */
    private var presenter: MainPresenter? = null
    /**
     * Set to true when the user asks to switch account from the waiting dialog. While it is true,
     * onLoginSuccess and onLoginFail return early. onLoginWaiting resets it.
     */
    private var switchAccount: Boolean = false
    private val userViewModel: UserViewModel by viewModels { userViewModelFactory() }

    // Builds the presenter from the first user list delivered, then stops observing
    private val observer: Observer<List<User>> = Observer { users ->
        val presenter = MainPresenterImpl(
            ThreadExecutor.getInstance(),
            MainThreadImpl.getInstance(),
            SignInRepository,
            users,
            R.id.content,
            this,
            null)
        this.presenter = presenter
        presenter.onCreate()
        // Removing the observer here means a later change to the stored users does not build a
        // second presenter.
        userViewModel.allUsers.removeObserver(observer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_login_page)
        // The presenter is created only when this observer fires, so presenter calls that come
        // before the list arrives do nothing.
        userViewModel.allUsers.observe(this, observer)
    }

    override fun onDestroy() {
        // If the user list never arrived, there is no presenter and this call is skipped.
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onStop() {
        LogUtil.d("onStop: ${this.javaClass.simpleName}")
        super.onStop()
    }

    override fun onStart() {
        LogUtil.d("onStart: ${this.javaClass.simpleName}")
        super.onStart()
    }

    override fun onResume() {
        LogUtil.d("onResume: ${this.javaClass.simpleName}")
        super.onResume()
    }

    override fun onPause() {
        LogUtil.d("onPause: ${this.javaClass.simpleName}")
        super.onPause()
    }

    override fun onBackPressed() {
        // With at most one fragment on the back stack, back closes the activity with LOGIN_CANCEL
        // instead of popping. For example, a count of 2 pops back to the first fragment, and a
        // count of 1 cancels.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            setResult(ResultCode.LOGIN_CANCEL.code)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun setCurrentFragment(currentFragment: Fragment) {
        presenter?.setCurrentFragment(currentFragment)
    }

    override fun getFM(): FragmentManager {
        return supportFragmentManager
    }

    override fun onClose() {
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    override fun onBack() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Returns true only if an entry was actually popped.
     */
    override fun onBackImmediate(): Boolean {
        return supportFragmentManager.popBackStackImmediate()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun onLoginSuccess(userResponse: UserResponse) {
        if (switchAccount) return
        dismissLoginDialog()
        loginFinish(userResponse)
    }

    override fun onLoginFail(error: ApiError) {
        if (switchAccount) return
        dismissLoginDialog()
        presenter?.loginFail()
        // A network timeout shows the localized timeout text. Any other error shows the error's
        // own message.
        showToast(if (error.errorCode == NetError.NETWORK_ERROR) getString(R.string.opensdk_network_timeout) else error.errorMsg)
    }

    override fun onLoginCancel() {
        dismissLoginDialog()
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    /**
     * Both bind outcomes finish the login with the same user response.
     */
    override fun bindCancel(userResponse: UserResponse) {
        loginFinish(userResponse)
    }

    override fun bindSuccess(userResponse: UserResponse) {
        loginFinish(userResponse)
    }

    override fun bindFail(msg: String) {
    }

    override fun onLoginWaiting(msg: String) {
        LogUtil.d("onLoginWaiting: ${this.javaClass.simpleName}")
        // Clears the flag so the result of this new attempt is handled. The dialog's switch action
        // sets the flag again and asks the presenter to switch.
        switchAccount = false
        presenter?.loginWaiting()
        showLoginDialog(msg, object : ISwitchAccountListener {
            override fun onSwitch() {
                switchAccount =true
                presenter?.switchAccount()
            }
        })
    }

    override fun showMsg(error: ApiError?) {
        error?.let {
            showToast(if (it.errorCode == NetError.NETWORK_ERROR) getString(R.string.opensdk_network_timeout) else it.errorMsg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        LogUtil.d("onActivityResult: ${this.javaClass.simpleName}")
        // Every activity result is posted on the bus with this activity as context. Subscribers
        // then pick out their own request codes.
        BusProvider.getInstance()
            .post(LoginActivityResultEvent(requestCode, resultCode, data).apply { this.context = this@MainLoginActivity })
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun loginFinish(userResponse: UserResponse) {
        // If there is no presenter, or loginSuccess returns null, nothing is stored and the
        // activity stays open.
        presenter?.loginSuccess(userResponse)?.let {
            userViewModel.insert(it)
            val intent = Intent()
            intent.putExtra("open_id", it.openId)
            intent.putExtra("token", it.token)
            setResult(ResultCode.LOGIN_SUCCESS.code, intent)
            finish()
        }
    }

}
