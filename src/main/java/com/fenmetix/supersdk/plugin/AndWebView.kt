/*
 * Opens an in-game web page for a plugin event and returns the page's result to Unity. dialog
 * picks a reusable WebDialog or a full-screen WebViewActivity based on the event type. It stores
 * the UNITY_OBJ and UNITY_PLUGIN_CALLBACK params, which sendMsg later uses as the message target.
 * The dialog reports back through its callback, and the activity reports back through
 * onActivityResult. Only the latest target is kept, so each new event overrides the earlier one.
 * Bus registration happens only when the class is constructed on the main thread.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.TextUtils
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.ActivityResultEvent
import com.fenmetix.libsupersdk.event.DestroyEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.SuperSDKMessager
import com.fenmetix.supersdk.webutil.WebViewKeys
import com.fenmetix.supersdk.webui.WebDialog
import com.fenmetix.supersdk.webui.WebViewActivity

/**
 * @Description 游戏内网页
 */
class AndWebView {

    companion object {
        /**
         * These are the only event types dialog acts on; events of any other type are ignored.
         */
        private var DIALOG_TYPE = "SuperSDKBrowserdialogBrowser"
        private var FULLSCREEN_TYPE = "SuperSDKBrowserfullScreenBrowser"
    }

    private var webDialog: WebDialog? = null
    private var unityObj: String? = null
    private var unityPluginCallback: String? = null

    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun dialog(pluginEvent: PluginEvent) {
        val type = pluginEvent.type
        val context = pluginEvent.context
        // Falls back to DataManager's activity when the event context is not an Activity.
        val activity = if (context is Activity) context else DataManager.getInstance().activity

        when (type) {
            DIALOG_TYPE -> {
                //弹出Dialog
                unityObj = pluginEvent.getParams("UNITY_OBJ")
                unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK")
                // A single WebDialog is reused across events until onDestroy releases it and sets
                // it to null.
                if (webDialog == null) {
                    webDialog = WebDialog()
                }
                webDialog?.show(activity, pluginEvent.params) {
                    sendMsg(it)
                }
            }
            FULLSCREEN_TYPE -> {
                //跳转Activity
                unityObj = pluginEvent.getParams("UNITY_OBJ")
                unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK")
                val intent = Intent(activity, WebViewActivity::class.java)
                //游戏参数
                pluginEvent.params.remove("UNITY_OBJ")
                pluginEvent.params.remove("UNITY_PLUGIN_CALLBACK")
                intent.putExtra("gameParams", JSONUtil.mapToJsonStr(pluginEvent.params))
                // onActivityResult matches REQUEST_CODE to tell this page's result apart from
                // results of other activities.
                activity.startActivityForResult(intent, WebViewKeys.REQUEST_CODE)
            }
            else -> {
                //不做任何处理
            }
        }
    }

    @Subscribe
    fun onActivityResult(event: ActivityResultEvent) {
        val requestCode = event.getData("request_code")
        // Results with any other request code are ignored. Both codes arrive as strings and are
        // parsed as decimal ints.
        if (Integer.parseInt(requestCode) == WebViewKeys.REQUEST_CODE) {
            //接收返回值
            val resultCode = event.getData("result_code")
            // Only RESULT_CODE forwards the page result; any other result is dropped.
            if (Integer.parseInt(resultCode) == WebViewKeys.RESULT_CODE) {
                // If the extra is missing or is not an Intent, the message is null, and sendMsg
                // still forwards it.
                val intent = event.getObjData("intent_data") as? Intent
                LogUtil.d("网页关闭result:" + intent?.getStringExtra("result"))
                sendMsg(intent?.getStringExtra("result"))
            }
        }
    }

    @Subscribe
    fun onDestroy(event: DestroyEvent) {
        webDialog?.destroy()
        webDialog = null
    }

    /**
     * Sends only when both target strings are non-empty. For example, after an event that had no
     * UNITY_OBJ param, nothing is sent.
     */
    private fun sendMsg(msg: String?) {
        if (!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
            SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, msg)
        }
    }
}
