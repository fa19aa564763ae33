/*
 * Hosts a user-center web page and, when the bundle carries at least one role and one user,
 * exposes a JavaScript bridge named "Android" to it. The page calls init with JSON naming a
 * callback. The fragment then gathers SDK, device, user and role fields into a map, serialises it
 * to JSON and calls the callback through a javascript: URL. The other bridge calls go to the
 * hosting activity cast to AccountView, so the activity must implement it.
 */
package com.fenmetix.opensdk.ui

import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.base.JSHook
import com.fenmetix.libopensdk.base.WebViewFragment
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.JSONUtil
import com.fenmetix.libopensdk.util.LogUtil

import org.json.JSONException
import org.json.JSONObject

class UserCenterFragment : WebViewFragment() {
    override fun intercept(webView: WebView) {
        // Only the first role and the first user are used. If either list is empty no bridge is
        // added, and the page finds no Android object.
        val roleInfos: List<GameRoleInfo> = getObjectFromBundle("role_info")
        val users: List<User> = getObjectFromBundle("info")
        if (roleInfos.isNotEmpty() && users.isNotEmpty()) {
            webView.addJavascriptInterface(UserCenterJSHook(roleInfos[0], users[0]), "Android")
        }
    }

    /**
     * Inner so the bridge can reach the fragment's private native* methods, initJs and onClose.
     */
    inner class UserCenterJSHook(private val roleInfo: GameRoleInfo, private val user: User) : JSHook() {
        @JavascriptInterface
        fun init(params: String?) {
            // Null or empty params are ignored and no callback is sent.
            if (params.isNullOrEmpty()) {
                return
            }

            try {
                val jo = JSONObject(params)
                // A missing "callback" key yields an empty string, which still has to pass the
                // CALLBACK_NAME check in sendMsgToWeb before anything is sent.
                initJs(jo.optString("callback"), user, roleInfo)
            } catch (e: JSONException) {
                // Malformed JSON is only printed, so the page never gets its callback.
                e.printStackTrace()
            }

        }

        @JavascriptInterface
        override fun exit() {
            // Qualified so the fragment's onClose runs, not a member of JSHook.
            this@UserCenterFragment.onClose()
        }

        @JavascriptInterface
        fun switchAccount() {
            nativeSwitchAccount()
        }

        @JavascriptInterface
        fun login() {
            nativeLogin()
        }

        @JavascriptInterface
        fun logout() {
            nativeLogout(user)
        }
    }

    private fun initJs(method: String, user: User, roleInfo: GameRoleInfo) {
        val infoMap: MutableMap<String, String> = HashMap()
        infoMap["platform"] = "Android"
        infoMap["device_type"] = "Android"
        infoMap["channel"] = OpenSDKInst.channel()
        infoMap["app_id"] = OpenSDKInst.grantApp()
        infoMap["public_key"] = OpenSDKInst.publicKey()
        infoMap["device_id"] = OpenSDKInst.deviceId()
        infoMap["language"] = OpenSDKInst.config().language
        // A null name is sent as an empty string; "mobile" below is always empty.
        infoMap["nick_name"] = user.name ?: ""
        infoMap["token"] = user.token
        infoMap["user_id"] = user.userId
        infoMap["open_id"] = user.openId
        infoMap["mobile"] = ""
        infoMap["role_id"] = roleInfo.roleId
        infoMap["role_name"] = roleInfo.roleName
        // Joins the authType of every stored sign-in record with commas, e.g. records "guest" and
        // "google" give "guest,google"; no records give "".
        infoMap["login_types"] =
            SignInRepository.findAll().map { it.authType }.joinToString(",")

        val infoStr = JSONUtil.mapToJsonStr(infoMap)
        sendMsgToWeb(method, infoStr)
    }


    /**
     * The cast throws if the fragment has no activity or the activity is not an AccountView; the
     * same holds for the switch and logout calls.
     */
    private fun nativeLogin() {
        (activity as AccountView).login()
    }

    private fun nativeSwitchAccount() {
        (activity as AccountView).switchAccount()
    }

    private fun sendMsgToWeb(method: String, msg: String) {
        // Only a plain function name is called, and only on a page of the fragment's own origin.
        if (mWebView != null && UserCenterActivity.CALLBACK_NAME.matches(method)) {
            // Escape the payload so it stays inside the single-quoted JS string
            val arg: String = msg.replace("\\", "\\\\").replace("'", "\\'")
            // For method cb and payload {"n":"a'b"} this builds javascript:cb('{"n":"a\'b"}').
            val jsMsg: String = "javascript:$method('$arg')"
            LogUtil.d(jsMsg)
            // Nothing is sent once the fragment is detached. Bridge calls arrive off the UI
            // thread, so the WebView is only touched inside runOnUiThread.
            activity?.runOnUiThread {
                // The origin is checked when the script runs. If the page has navigated elsewhere,
                // or originOf gives null on either side, the message is dropped.
                val expected = UserCenterActivity.originOf(getArgsFromBundle(URL))
                mWebView?.takeIf { UserCenterActivity.originOf(it.url)?.equals(expected, ignoreCase = true) == true }
                    ?.loadUrl(jsMsg)
            }
        }
    }

    private fun nativeLogout(user: User) {
        (activity as AccountView).logout(user)
    }

    companion object {
        /**
         * Bundle key for the page address that getArgsFromBundle reads for the origin check.
         */
        const val URL = "url"
    }
}
