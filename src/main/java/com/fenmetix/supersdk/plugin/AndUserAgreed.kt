/*
 * Shows the user agreement, privacy policy and privacy guide pages in WebView dialogs when
 * PluginEvent messages arrive on the bus, and reports the user's consent. The class registers
 * itself on the bus when it is built on the main thread, and a CreateEvent must arrive first to
 * set mActivity, which every later step uses. showUserAgree dispatches on the event type: document
 * types build a full-screen dialog through initFullDialog, and guide types open the consent dialog
 * through showPrivacyDialog or skip it when consent is already stored. Consent goes back either
 * through SuperSDKMessager to the object and callback named in the event, or as
 * agreeChannel/refuseChannel events on the bus. A failed page load in the full-screen dialog falls
 * back to a bundled asset through loadError and the isError flag.
 */
package com.fenmetix.supersdk.plugin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.common.IInfoListener
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.manager.HttpManager
import com.fenmetix.libsupersdk.model.AResData
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.libsupersdk.util.SharedPrefsUtil
import com.fenmetix.supersdk.SuperSDKMessager
import com.fenmetix.supersdk.useragree.AgreeJSHook
import kotlin.math.roundToInt

class AndUserAgreed {
    /**
     * Set only by create; reading it before a CreateEvent has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity

    /**
     * Full-screen document dialog and its views, replaced on every initFullDialog call.
     */
    private var mFullDialog : Dialog? = null
    private var mFullWebView : WebView? = null
    private var tvUserAgreeTitle : TextView? = null
    private var ivAgreeBack : ImageView? = null
    /**
     * Real display size in pixels, taken by showPrivacyDialog to size the consent dialog.
     */
    private var mWidth = 0
    private var mHeight = 0
    private var localUrl = ""
    /**
     * True once loadError has swapped in the bundled page; the back button then closes the dialog
     * instead of going back in history.
     */
    private var isError = false

    private var mDialog : Dialog? = null
    private var mWebView : WebView? = null
    /**
     * Target and callback for SuperSDKMessager, set only by a PrivacyGuideShow event and kept for
     * the button handlers that run later.
     */
    private var unityObj : String? = null
    private var unityPluginCallback : String? = null

    init {
        // Registration happens only on the main thread; an instance built on another thread
        // receives no bus events.
        if (Looper.myLooper() == Looper.getMainLooper()){
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun create(event: CreateEvent) {
        // Throws ClassCastException if the event's context is not an Activity.
        mActivity = event.context as Activity
    }

    @Subscribe
    fun showUserAgree(event: PluginEvent) {
        val type = event.type
        //显示用户协议
        LogUtil.d("type:$type")
        // URL choice: the remote page from the USER_AGREE meta-data is used only when it is
        // non-empty and a network is available; a missing value or no connection loads the bundled
        // asset.
        if ("UserAgreeShow" == type) {
            initFullDialog()
            localUrl = "file:///android_asset/user_agree.html"
            var url = AndroidUtil.getAppMetaData(mActivity, "USER_AGREE")
            if (!isNullOrEmpty(url)) {
                if (!isConnected(mActivity)) {
                    url = localUrl
                }
            } else {
                url = localUrl
            }
            mFullWebView?.loadUrl(url)
            tvUserAgreeTitle?.text = "用户服务协议"
            mFullDialog?.show()
            fullscreen(mFullDialog?.window)
        }
        //显示隐私政策
        if ("PrivacyPolicyShow" == type) {
            initFullDialog()
            localUrl = "file:///android_asset/privacy_policy.html"
            var url = AndroidUtil.getAppMetaData(mActivity, "PRIVACY_POLICY")
            if (!isNullOrEmpty(url)) {
                if (!isConnected(mActivity)) {
                    url = localUrl
                }
            } else {
                url = localUrl
            }
            mFullWebView?.loadUrl(url)
            tvUserAgreeTitle?.text = "隐私政策"
            mFullDialog?.show()
            fullscreen(mFullDialog?.window)
        }
        if ("PrivacyGuideShow" == type) {
            unityObj = event.getParams("UNITY_OBJ")
            unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
            // Stored consent skips both the config request and the dialog, and reports "true" at
            // once.
            if (SharedPrefsUtil.getBoolean(mActivity, "SuperSDK", "privacyAgree", false)) {
                agreed()
                return
            }
            val appId = event.getParams("appId")
            val appSecret = event.getParams("appSecret")
            DataManager.getInstance().init(appId, appSecret, "")
            HttpManager.getSubmitConfig(object : IInfoListener {
                override fun onGotInfo(data: AResData?) {
                    // Only the literal string "true" for privacySwitch shows the dialog; a null or
                    // failed response, or any other value, counts as consent.
                    if (data?.isOk == true) {
                        val switch = data.getData("privacySwitch")
                        if (switch == "true") {
                            showPrivacyDialog()
                        } else {
                            agreed()
                        }
                    } else {
                        agreed()
                    }
                }
            })
        }
        if ("privacyGuideShowChannel" == type) {
            // The channel flow stores its own key and answers with a bus event, not through
            // SuperSDKMessager.
            if (SharedPrefsUtil.getBoolean(mActivity, "SuperSDK", "privacyAgreeChannel", false)) {
                val mEvent = PluginEvent()
                mEvent.type = "agreeChannel"
                BusProvider.getInstance().post(mEvent)
                return
            }
            showPrivacyDialog(true)
        }
        // Channel documents always load a bundled asset with no network check, so a load error
        // reloads that same asset.
        if ("userAgreeShowChannel" == type) {
            initFullDialog()
            localUrl = "file:///android_asset/user_agree_channel.html"
            mFullWebView?.loadUrl(localUrl)
            tvUserAgreeTitle?.text = "用户服务协议"
            mFullDialog?.show()
            fullscreen(mFullDialog?.window)
        }
        if ("privacyPolicyShowChannel" == type) {
            initFullDialog()
            localUrl = "file:///android_asset/privacy_policy_channel.html"
            mFullWebView?.loadUrl(localUrl)
            tvUserAgreeTitle?.text = "隐私政策"
            mFullDialog?.show()
            fullscreen(mFullDialog?.window)
        }
        if ("privacyCustomChannel" == type) {
            initFullDialog()
            // No bundled copy of a custom page: a load error shows no other document.
            localUrl = ""
            val url = event.getParams("channelPrivacyUrl")
            mFullWebView?.loadUrl(url)
            tvUserAgreeTitle?.text = "游戏服务隐私政策"
            mFullDialog?.show()
            fullscreen(mFullDialog?.window)
        }
    }

    private fun isNullOrEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * whether the active network is available.
     */
    private fun isConnected(context: Context?): Boolean {
        if (context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null) {
                return activeNetwork.isAvailable
            }
        }
        return false
    }

    private fun agreed() {
        // Reports consent only when both the target and the callback are non-empty, and stores
        // nothing.
        if (!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
            SuperSDKMessager.sendMessage(
                3,
                unityObj,
                unityPluginCallback,
                "true"
            )
        }
    }

    private fun showPrivacyDialog(isChannel : Boolean = false) {
        // A new dialog and view tree are built on every call, and mWebView is replaced.
        mDialog = Dialog(mActivity, AndroidUtil.getIdentifier(mActivity, "super_dialog_style", "style"))
        val mView = View.inflate(mActivity, AndroidUtil.getLayoutIdentifier(mActivity, "dialog_user_agree"), null)
        val btnRefuse = mView.findViewById<Button>(AndroidUtil.getIdentifier(mActivity, "btn_user_refuse"))
        val btnAgree = mView.findViewById<Button>(AndroidUtil.getIdentifier(mActivity, "btn_user_agree"))
        val userGuideBanner = mView.findViewById<ImageView>(AndroidUtil.getIdentifier(mActivity, "user_guide_banner"))
        val userGuideTitle = mView.findViewById<TextView>(AndroidUtil.getIdentifier(mActivity, "user_guide_title"))
        mWebView = mView.findViewById(AndroidUtil.getIdentifier(mActivity, "user_agreed_webview"))
        // Channel dialogs show the text title in place of the banner image.
        if (isChannel){
            userGuideBanner.visibility = View.GONE
            userGuideTitle.visibility = View.VISIBLE
        }else{
            userGuideBanner.visibility = View.VISIBLE
            userGuideTitle.visibility = View.GONE
        }

        val point = Point()
        val wm = mActivity.windowManager
        // getRealSize includes the system bar areas, so the dialog is sized against the whole
        // screen.
        wm.defaultDisplay.getRealSize(point)
        mWidth = point.x
        mHeight = point.y

        // Agreeing closes the dialog first, which destroys mWebView, and then reports; in the
        // channel case the flag is saved after the event is posted.
        btnAgree.setOnClickListener {
            closeDialog()
            if (isChannel) {
                val mEvent = PluginEvent()
                mEvent.type = "agreeChannel"
                BusProvider.getInstance().post(mEvent)
                SharedPrefsUtil.putBoolean(mActivity, "SuperSDK", "privacyAgreeChannel", true)
            } else {
                if (!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
                    SuperSDKMessager.sendMessage(
                        3,
                        unityObj,
                        unityPluginCallback,
                        "true"
                    )
                    // privacyAgree is saved only when a reply was actually sent, so with no target
                    // or callback the dialog shows again on the next request.
                    SharedPrefsUtil.putBoolean(mActivity, "SuperSDK", "privacyAgree", true)
                }
            }
        }
        // Refusal saves nothing, so the next guide request asks again.
        btnRefuse.setOnClickListener {
            closeDialog()
            if (isChannel) {
                val mEvent = PluginEvent()
                mEvent.type = "refuseChannel"
                BusProvider.getInstance().post(mEvent)
            } else {
                if (!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
                    SuperSDKMessager.sendMessage(
                        3,
                        unityObj,
                        unityPluginCallback,
                        "false"
                    )
                }
            }
        }

        setWebView(mWebView)
        // Exposes AgreeJSHook to page scripts as the global "Android"; setWebView has already
        // turned JavaScript on.
        mWebView?.addJavascriptInterface(AgreeJSHook(), "Android")

        // This WebView gets no custom WebViewClient, so the only fallback to a bundled page is the
        // URL choice made before loading.
        if (isChannel){
            mWebView?.loadUrl("file:///android_asset/privacy_guide_channel.html")
        }else{
            localUrl = "file:///android_asset/privacy_guide.html"
            var url = AndroidUtil.getAppMetaData(mActivity, "PRIVACY_GUIDE")
            if (!isNullOrEmpty(url)) {
                if (!isConnected(mActivity)) {
                    url = localUrl
                }
            } else {
                url = localUrl
            }
            mWebView?.loadUrl(url)
        }
        mDialog?.setContentView(mView)
        val dialogWindow = mDialog?.window
        // For example, a 1080x2400 display gives a 756x1920 dialog.
        dialogWindow?.setLayout(
            (0.7 * mWidth).roundToInt(),
            (0.80 * mHeight).roundToInt()
        )
        // The dialog cannot be cancelled, so only the two buttons close it.
        mDialog?.setCancelable(false)
        mDialog?.show()
        fullscreen(mDialog?.window)
    }

    private fun initFullDialog() {
        mFullDialog = Dialog(mActivity, AndroidUtil.getIdentifier(mActivity, "super_dialog_style", "style"))
        val mView = View.inflate(mActivity, AndroidUtil.getLayoutIdentifier(mActivity, "dialog_full_user_agree"), null)
        ivAgreeBack = mView.findViewById(AndroidUtil.getIdentifier(mActivity, "iv_agree_back"))
        mFullWebView = mView.findViewById(AndroidUtil.getIdentifier(mActivity, "user_agreed_full_webview"))
        tvUserAgreeTitle = mView.findViewById(AndroidUtil.getIdentifier(mActivity, "tv_agree_title"))
        setWebView(mFullWebView)
        // A new dialog starts with no load error.
        isError = false
        // A load error of the page itself reloads localUrl, the bundled copy of the page shown.
        mFullWebView?.webViewClient = object : WebViewClient(){
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                super.onReceivedError(view, request, error)
                // Errors on sub-resources such as images or scripts are ignored; only a failed
                // page triggers the fallback.
                if (request.isForMainFrame) {
                    loadError(mFullWebView)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                // Returns the default result, so links open inside this WebView and add to its
                // history.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        ivAgreeBack?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Goes back through page history while there is some and no fallback has happened;
                // otherwise closes the dialog, detaches the WebView and destroys it, after which
                // this dialog's WebView cannot be reused.
                if (mFullWebView != null && mFullWebView!!.canGoBack() && !isError){
                    mFullWebView?.goBack()
                }else {
                    mFullDialog?.dismiss()
                    (mFullWebView?.parent as? ViewGroup)?.removeView(mFullWebView)
                    mFullWebView?.destroy()
                }
            }
        })
        // A back-key cancel dismisses the dialog without the detach and destroy done by the close
        // button.
        mFullDialog?.setCancelable(true)
        mFullDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        mFullDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mFullDialog?.setContentView(mView)
        mFullDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView(webView: WebView?) {
        // Shared by both dialogs; LOAD_NO_CACHE makes every load fetch from the network, so the
        // remote and bundled choice matters on each open.
        val mWebViewSettings = webView?.settings
        // 可以使用js交互
        mWebViewSettings?.javaScriptEnabled = true
        // 是否使用缓存
        mWebViewSettings?.cacheMode = WebSettings.LOAD_NO_CACHE
        // 开启DOM storage API功能
        mWebViewSettings?.domStorageEnabled = true
        webView?.setVerticalScrollBarEnabled(false)
        webView?.webChromeClient = WebChromeClient()
    }

    private fun loadError(webView: WebView?) {
        // closeDialog and a new full-screen dialog clear isError.
        if (!isNullOrEmpty(localUrl)) {
            isError = true
            webView?.loadUrl(localUrl)
        }
    }

    private fun closeDialog(){
        // Clears the error flag that the full-screen dialog also uses.
        isError = false
        mDialog?.dismiss()
        (mWebView?.parent as? ViewGroup)?.removeView(mWebView)
        mWebView?.destroy()
    }

    /**
     * Applies to whichever dialog window is passed in, after that dialog has been shown.
     */
    private fun fullscreen(window : Window?) {
        //兼容带有刘海屏的手机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P onward, lets the window extend into a display cutout on the short
            // edges.
            val layoutParams = window?.attributes
            layoutParams?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = layoutParams
        }
        //设置全屏
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // When the system shows the navigation bar again, its hide flag is cleared, and the
        // listener sets the hide flags once more.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }
}
