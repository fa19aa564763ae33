/*
 * Shows a web page in a dialog that fills the game activity's window and hands the page's results
 * back to the caller. show builds the page address from the params and loads it, first calling
 * destroy and create when there is no dialog yet or it belongs to another activity. The page calls
 * Android.callback through the hook, which forwards to the latest callback; dismissing the dialog
 * reports "exit". destroy removes the dismiss listener before dismissing, so a teardown reports
 * nothing.
 */
package com.fenmetix.supersdk.webui

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.LogUtil

/**
 * @Description 游戏内网页（弹框）：加载参数 url 指定的网页（其余游戏参数附在地址后），
 * 网页通过 Android.callback(result) 回传结果；关闭弹框回传 "exit"
 */
class WebDialog {

    private var dialog: Dialog? = null
    private var webView: WebView? = null
    /**
     * Replaced on every show; the hook and the dismiss listener read this field when they fire, so
     * they always reach the most recent caller.
     */
    private var callback: ((String?) -> Unit)? = null

    fun show(activity: Activity, params: Map<String, String>, callback: (String?) -> Unit) {
        this.callback = callback
        // A dialog stays tied to the activity it was built on, so a different activity gets a
        // fresh dialog and web view.
        if (dialog == null || dialog?.ownerActivity != activity) {
            destroy()
            create(activity)
        }
        val builder = Uri.parse(params["url"] ?: "").buildUpon()
        for ((key, value) in params) {
            if (key != "url" && key != "UNITY_OBJ" && key != "UNITY_PLUGIN_CALLBACK") {
                builder.appendQueryParameter(key, value)
            }
        }
        val url = builder.build().toString()
        LogUtil.d("web dialog url: $url")
        webView?.loadUrl(url)
        dialog?.show()
    }

    private fun create(activity: Activity) {
        val view = View.inflate(activity, AndroidUtil.getLayoutIdentifier(activity, "web_dialog"), null)
        webView = view.findViewById(AndroidUtil.getIdentifier(activity, "web_dialog_webview"))
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = WebViewClient()
        // Pages reach the hook as window.Android; it captures the activity only to get back to its
        // UI thread.
        webView?.addJavascriptInterface(WebDialogJSHook(activity), "Android")
        view.findViewById<View>(AndroidUtil.getIdentifier(activity, "web_dialog_close")).setOnClickListener {
            dialog?.dismiss()
        }
        dialog = Dialog(activity, AndroidUtil.getIdentifier(activity, "super_dialog_style", "style")).also {
            it.ownerActivity = activity
            it.setContentView(view)
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Closing by the close view or the back key both leave the page.
            it.setOnDismissListener { callback?.invoke("exit") }
        }
    }

    /**
     * The page's calls; they come off the UI thread.
     */
    inner class WebDialogJSHook(private val activity: Activity) {
        @JavascriptInterface
        fun callback(result: String?) {
            // Script calls arrive on a background thread, and the callback may touch views, so it
            // is posted to the UI thread.
            activity.runOnUiThread { callback?.invoke(result) }
        }
    }

    fun destroy() {
        // Without clearing the listener first, this dismiss would send "exit" to the caller as if
        // the user had closed the page.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        webView?.destroy()
        webView = null
        dialog = null
    }
}
