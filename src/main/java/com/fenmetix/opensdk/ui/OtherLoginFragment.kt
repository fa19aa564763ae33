/*
 * Login page that lists other sign-in methods from SignInRepository. Tapping a method checks the
 * user agreement unless the method is email or mobile code login. It then shows progress and
 * broadcasts a Navigator event that opens the method's page and carries the checkbox state as
 * check_status. withStrMap reads the same key, so the agreement choice carries over between pages.
 * Whether the agreement row shows comes from InitConfigRepository, and showProgress and
 * hideProgress switch a local loading overlay on and off along with the base class.
 */
package com.fenmetix.opensdk.ui

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenmetix.libopensdk.base.AbstractLoginFragment
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.util.ScreenUtil
import com.fenmetix.opensdk.otherlogin.R

class OtherLoginFragment : AbstractLoginFragment() {

    /**
     * initView sets its visibility from config, and that visibility decides whether
     * contractNotChecked can ever return true.
     */
    private var contractContainer: LinearLayout? = null

    private var loading: LinearLayout? = null
    /**
     * Stays null until initView runs. loginTypeClick dereferences it with !!, so a tap before
     * initView would throw.
     */
    private var checkBox: CheckBox? = null;

    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_other_login_fragment
    }

    override fun initView(rootView: View) {
        loading = rootView.findViewById(R.id.loading)
        val backButton = rootView.findViewById<ImageView>(R.id.back)

        backButton.setOnClickListener {
            onBack()
        }
        val closeButton = rootView.findViewById<ImageView>(R.id.close)

        closeButton.setOnClickListener {
            onClose()
        }

        // The back button starts hidden and shows only if isShowBackBtn is true. The close button
        // always shows.
        backButton.visibility = View.INVISIBLE
        closeButton.visibility = View.VISIBLE


        val loginListView = rootView.findViewById<RecyclerView>(R.id.other_login)
        // The same list feeds the adapter and the click handler, so a click position indexes into
        // it directly.
        val moreLoginList = SignInRepository.findAll()

        loginListView.addItemDecoration(ItemDecorationSpace(ScreenUtil.dip2px(activity, 6f)))

        val adapter = OtherLoginRecyclerViewAdapter(activity, moreLoginList, object : OtherLoginRecyclerViewAdapter.Callback {
            override fun onClick(position: Int) {
                var info = moreLoginList[position]
                loginTypeClick(info)
            }
        })

        // More than one key gives a two-column grid. One key or none gives a wrap-content vertical
        // list.
        if (SignInRepository.findAllKeys().size > 1) {
            loginListView.layoutManager = GridLayoutManager(activity, 2)
        } else {
            loginListView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            loginListView.layoutManager = LinearLayoutManager(activity)
        }
        loginListView.adapter = adapter



        contractContainer = rootView.findViewById(R.id.contract_container)
        val contractConfig = InitConfigRepository.contractConfig
        // Only the exact string "true" shows the agreement row. A null config or any other value
        // hides it, and then no agreement check is enforced.
        if (contractConfig?.switch == "true") {
            contractContainer?.visibility = View.VISIBLE
        } else {
            contractContainer?.visibility = View.INVISIBLE
        }
        checkBox = rootView.findViewById(R.id.check_contract)
        // This can only tick the box, never clear it. Otherwise the box keeps its layout default.
        if (isCheckContract()) {
            checkBox?.isChecked = true
        }

        if (isShowBackBtn()) {
            backButton.visibility = View.VISIBLE
        }

        val gameContract = rootView.findViewById<TextView>(R.id.game_contract_view)
        val privacyContract = rootView.findViewById<TextView>(R.id.game_privacy_view)
        gameContract.setOnClickListener {
            displayContract()
        }
        privacyContract.setOnClickListener {
            displayPrivacy()
        }
    }

    override fun withStrMap(data: Map<String, String>) {
        // If check_status is missing or empty, the box is left as it is. toBoolean ignores case,
        // so "TRUE" ticks the box and "yes" clears it.
        val checkStatus = data["check_status"]
        if (!TextUtils.isEmpty(checkStatus)) {
            val checked = checkStatus.toBoolean()
            checkBox?.isChecked = checked
        }
    }

    private fun loginTypeClick(signInInfo: SignInInfo) {
        // Email and mobile code pages are exempt and open even when the box is unticked. Any other
        // method shows a toast and returns without showing progress.
        if (contractNotChecked() && (signInInfo.pageId != UIPageType.EMAIL_CODE && signInInfo.pageId != UIPageType.MOBILE_CODE)) {
            showToast(resources.getString(R.string.opensdk_agreement_not_checked))
            return
        }
        // The loading overlay stays visible until hideProgress is called.
        showProgress()
        // Both the back and close buttons are requested for the target page, and this fragment is
        // passed as the bridge.
        var builder = Navigator.buildEvent()
                .pageId(signInInfo.pageId)
                .context(activity)
                .bridge(this)
                .withStr("back_button", "true")
                .withStr("close_button", "true")

        // Sends "true" or "false" under the key that withStrMap reads, so the next page can
        // restore the box.
        builder.withStr("check_status", checkBox!!.isChecked.toString());
        builder.broadcast()
    }

    private fun displayContract() {

        // Unlike loginTypeClick, this event carries no context, bridge or extras.
        Navigator.buildEvent()
                .pageId(UIPageType.GAME_CONTRACT)
                .broadcast()
    }

    private fun displayPrivacy() {
        Navigator.buildEvent()
                .pageId(UIPageType.GAME_PRIVACY)
                .broadcast()
    }

    private fun contractNotChecked(): Boolean {
        // Returns true only if the row exists, is VISIBLE and the box is known to be unticked. A
        // null checkbox gives false.
        return contractContainer != null && contractContainer?.visibility == View.VISIBLE && checkBox?.isChecked == false
    }

    override fun showProgress() {
        // The local overlay changes before the base-class handling runs.
        loading?.visibility = View.VISIBLE
        super.showProgress()
    }

    override fun hideProgress() {
        // GONE frees the overlay's space, whereas the agreement row uses INVISIBLE, which keeps
        // it.
        loading?.visibility = View.GONE
        super.hideProgress()
    }
}
