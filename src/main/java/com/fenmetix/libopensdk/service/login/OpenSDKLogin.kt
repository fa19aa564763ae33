/*
 * Opens the native login screen and turns its result code into one callback invocation. login
 * stores the callback and starts MainLoginActivity with REQUEST_CODE. The result reaches this
 * object as an ActivityResultEvent on the bus, which it joins when constructed. onActivityResult
 * filters by request code and maps each known result code to a ResultCode and message.
 */
package com.fenmetix.libopensdk.service.login

import android.app.Activity
import android.content.Intent

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity

/**
 * SDK登录模式，通过该类的[login]，调用原生登录界面
 */
class OpenSDKLogin {
    /**
     * Only the latest callback is kept. If login is called again before a result arrives, the
     * earlier caller is not notified.
     */
    private var callback: ((OpenSDKUserInfo?, ResultCode, String?) -> Unit)? = null

    init {
        // Each instance registers once, at construction, so it receives ActivityResultEvents for
        // as long as it stays registered.
        BusProvider.getInstance().register(this)
    }

    /**
     * 登录接口
     *
     * 如果登录成功， 回调[OpenSDKUserInfo]
     *
     * 如果登录取消，则回调[ResultCode.LOGIN_CANCEL]
     *
     * 如果登录失败, 则回调[ResultCode.LOGIN_FAIL]
     */
    fun login(activity: Activity, callback: ((OpenSDKUserInfo?, ResultCode, String?) -> Unit)?) {
        this.callback = callback
        val intent = Intent(activity, MainLoginActivity::class.java)
        activity.startActivityForResult(intent,
                REQUEST_CODE)
    }

    /**
     * 接收回调
     */
    @Subscribe
    fun onActivityResult(event: ActivityResultEvent) {
        val requestCode: Int = event.requestCode
        val resultCode: Int = event.resultCode
        val data: Intent = event.intent
        // Events with another request code are ignored, and so are result codes matched by no
        // branch. NATIVE_LOGIN relaunches the login screen with the same callback, and
        // NATIVE_SWITCH_ACCOUNT is reported as SWITCH_ACCOUNT.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == ResultCode.LOGIN_CANCEL.code) {
                callback?.invoke(null, ResultCode.LOGIN_CANCEL, "login cancel")
            } else if (resultCode == ResultCode.LOGIN_SUCCESS.code) {
                val openId = data.getStringExtra("open_id")
                val token = data.getStringExtra("token")
                // A success result that lacks open_id or token returns here without invoking the
                // callback.
                if (openId == null || token == null) return
                val openSDKUserInfo = OpenSDKUserInfo(openId, token)
                callback?.invoke(openSDKUserInfo, ResultCode.LOGIN_SUCCESS, "login success")
            } else if (resultCode == ResultCode.LOGIN_FAIL.code) {
                callback?.invoke(null, ResultCode.LOGIN_FAIL, "login fail")
            } else if (resultCode == ResultCode.LOGOUT.code) {
                callback?.invoke(null, ResultCode.LOGOUT, "logout")
            } else if (resultCode == ResultCode.NATIVE_LOGIN.code) {
                //重新启动登录
                login(event.context as Activity, callback)
            } else if (resultCode == ResultCode.NATIVE_SWITCH_ACCOUNT.code) {
                //原生平台#发生切换账号
                callback?.invoke(null, ResultCode.SWITCH_ACCOUNT, "switch account")
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 12346
    }
}
