/*
 * JavaScript bridge that forwards page calls to a UserCenterActivity held only through a weak
 * reference. Once the activity is gone, every call quietly does nothing.
 */
package com.fenmetix.opensdk.ui

import android.webkit.JavascriptInterface

import com.fenmetix.libopensdk.base.JSHook

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

class UserCenterJSHook(private val userCenterActivityWeakReference: WeakReference<UserCenterActivity>) : JSHook() {

    @JavascriptInterface
    fun init(params: String?) {
        if (params.isNullOrEmpty()) {
            return
        }

        try {
            val jo = JSONObject(params)
            val callback: String = jo.optString("callback")
            // The callback name may be empty if the JSON lacks the key; the activity's initJs
            // decides what to do with it.
            userCenterActivityWeakReference.get()?.initJs(callback)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    @JavascriptInterface
    override fun exit() {
        userCenterActivityWeakReference.get()?.close()
    }

    @JavascriptInterface
    fun switchAccount() {
        userCenterActivityWeakReference.get()?.switchAccount()
    }

    @JavascriptInterface
    fun login() {
        userCenterActivityWeakReference.get()?.login()
    }

    @JavascriptInterface
    fun logout() {
        userCenterActivityWeakReference.get()?.logout()
    }
}
