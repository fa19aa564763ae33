package com.fenmetix.supersdk.webui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.permission.OnPermission
import com.fenmetix.libsupersdk.permission.PermissionHandle
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.Base64Util
import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.webutil.HttpUtil
import com.fenmetix.supersdk.webutil.ImageLoadListener
import com.fenmetix.supersdk.webutil.WebEncryptUtil
import com.fenmetix.supersdk.webutil.WebViewUtil
import com.fenmetix.supersdk.webutil.WebViewKeys
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

class WebViewActivity : Activity() {
    private var webView: WebView? = null
    private var arrowLeft: ImageView? = null //向左的箭头
    private var arrowRight: ImageView? = null //向右的箭头
    private var refresh: ImageView? = null //刷新
    private var webBack: RelativeLayout? = null //返回
    /**
     * Name of the page's JavaScript function, taken from callbackFun of the most recent share
     * request; setWebCallback inserts it verbatim before the argument list, and each new request
     * overwrites it.
     */
    private var callback: String? = null
    /**
     * Replaced in onCreate by the parsed gameParams extra; initView removes its url entry and
     * copies the rest into the signed data.
     */
    private var gameParams = HashMap<String, String>()
    /**
     * Must be read from gameParams before initView removes the url key; initView later appends ?
     * or & to it.
     */
    private var webviewUrl: String? = null

    //分享相关
    private var wxApi: IWXAPI? = null
    private var tencent: Tencent? = null
    /**
     * Second callback argument; every share method overwrites it before anything else, so it
     * always names the most recently attempted target, including in qqListener results.
     */
    private var platform = "-1"
    /**
     * First callback argument; the share paths and qqListener assign 0, 1, 2 or 4 before each
     * setWebCallback, and the initial value is not assigned anywhere else in this class.
     */
    private var resultCode = "3"
    /**
     * Nullable because qqListener.onError copies the SDK error message into it; setWebCallback
     * clears it after each call, so success and cancel results carry an empty message.
     */
    private var resultMsg: String? = ""
    /**
     * Debounce flag for the image-download paths only; it is set before a download starts and
     * cleared solely by the 4000 ms timer, not when the download finishes.
     */
    private var isSharing: Boolean? = false
    /**
     * Created in onCreate on the activity's thread, so the delayed isSharing reset runs on that
     * same thread.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(AndroidUtil.getLayoutIdentifier(this, "webview_activity"))
        // The runtime request is made only when both the device and the target SDK are at API 23
        // or above. Both outcomes are only logged, so a refusal does not stop the activity;
        // saveBitmap's later write to external storage may then fail and return "".
        if (Build.VERSION.SDK_INT >= 23 && applicationInfo.targetSdkVersion >= 23) {
            PermissionHandle.with(this)
                .permission(
                    arrayOf(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE

                        )
                    )
                )
                .request(object : OnPermission {
                    override fun hasPermission(permissions: List<String>, all: Boolean) {
                        LogUtil.d("同意授权")
                    }

                    override fun noPermission(permissions: List<String>, all: Boolean) {
                        LogUtil.d("拒绝授权")
                    }
                })
        }

        // If the extra is missing, is not valid JSON or the cast fails, the exception is caught
        // and gameParams stays the empty map, so webviewUrl becomes "" and the page load is just
        // "?d=...".
        try {
            val jsonParams = JSONObject(intent.getStringExtra("gameParams"))
            gameParams = JSONUtil.getMapFromJSONObj(jsonParams) as HashMap<String, String>
        } catch (e: Exception) {
            LogUtil.e("浏览器插件解析游戏传递参数异常")
        }
        webviewUrl = gameParams["url"] ?: ""
        //微信api
        wxApi = WXAPIFactory.createWXAPI(this, AndroidUtil.getAppMetaData(this, "WEB_WX_APPID"), false)
        //qq api
        tencent = Tencent.createInstance(AndroidUtil.getAppMetaData(this, "WEB_QQ_APPID"), this)
        //用于重置分享状态
        handler = Handler()
        // initView starts loading the page, so the orientation below is requested after the load
        // has begun.
        initView()
        // A URL containing both words gets landscape because it is checked first; with neither,
        // the orientation is left unchanged.
        if (webviewUrl?.contains("landscape") == true) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (webviewUrl?.contains("portrait") == true) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun initView() {
        webView = findViewById(AndroidUtil.getIdentifier(this, "activity_webview"))
        arrowLeft = findViewById(AndroidUtil.getIdentifier(this, "web_arrow_left"))
        arrowRight = findViewById(AndroidUtil.getIdentifier(this, "web_arrow_right"))
        refresh = findViewById(AndroidUtil.getIdentifier(this, "web_refresh"))
        webBack = findViewById(AndroidUtil.getIdentifier(this, "web_rl_back"))
        val settings = webView?.settings
        // Required for the alert-based share protocol and for the javascript: calls made by
        // setWebCallback.
        settings?.javaScriptEnabled = true
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        //UA
        val userAgent = settings?.userAgentString
        // The suffix is appended directly to the default agent string with no separator, so every
        // request from this view carries it.
        settings?.userAgentString = "${userAgent}examplegameand"

        settings?.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            if (settings != null) {
                // mixedContentMode only exists from API 21, hence the version guard.
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }
        webView?.isVerticalScrollBarEnabled = false
        //运行js交互
        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                LogUtil.d("onJsAlert调用Android：$message")
                val uri = Uri.parse(message)
                //先判断是否是需要拦截的JS命令
                if (uri.scheme == "js") {
                    //判断协议头是否一致
                    if (uri.authority == "webview") {
                        // Confirming first lets the page's blocked alert call return without any
                        // dialog being shown.
                        result?.confirm() //确认弹窗
                        // Strips the literal prefix to leave the JSON text; a message whose query
                        // differs, such as another parameter placed before messageBody, keeps the
                        // prefix and then fails JSON parsing.
                        val messageBody: String? = message?.replace("js://webview?messageBody=", "")

                        //获取到JS传过来的数据
                        LogUtil.d(messageBody)
                        val resultParams = JSONUtil.getMapFromJSONObj(JSONObject(messageBody))
                        callback = resultParams["callbackFun"]
                        //分享参数
                        val platforms = resultParams["platforms"] //'1'| '2' | '3' | '4' | '1,3,4'|'1,2,3,4'  1:好友，2-朋友圈,3-QQ,4-空间
                        val type = resultParams["type"]           //1: web分享  2:图片分享
                        val shareUrl = resultParams["url"]
                        val shareTitle = resultParams["title"]
                        val shareDesc = resultParams["desc"]
                        val shareImg = resultParams["img"]

                        //分享弹框
                        showBottomDialog(platforms, type, shareUrl, shareTitle, shareDesc, shareImg)

                        //已拦截处理，返回true
                        return true
                    }
                }
                return super.onJsAlert(webView, url, message, result)
            }
        })
        webView?.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished load, including back, forward and reload, so each
                // arrow switches to its light drawable whenever there is no history in that
                // direction.
                if (webView != null && webView?.canGoBack() == true) {
                    arrowLeft?.setImageResource(AndroidUtil.getDrawableIdentifier(this@WebViewActivity, "web_arrow_left"))
                } else {
                    arrowLeft?.setImageResource(AndroidUtil.getDrawableIdentifier(this@WebViewActivity, "web_arrow_left_light"))
                }
                if (webView != null && webView?.canGoForward() == true) {
                    arrowRight?.setImageResource(AndroidUtil.getDrawableIdentifier(this@WebViewActivity, "web_arrow_right"))
                } else {
                    arrowRight?.setImageResource(AndroidUtil.getDrawableIdentifier(this@WebViewActivity, "web_arrow_right_light"))
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
            }
        })
        // Fixed fields go in first; the putAll below lets any same-named game parameter, for
        // example a platform key, overwrite them.
        val data = HashMap<String, String>().also {
            it["platform"] = "ANDROID"//android
            it["channel_id"] = DataManager.getInstance().getAppChannelId()
            it["supersdk_uid"] = DataManager.getInstance().getCurUID()
            it["game_id"] = DataManager.getInstance().getAppId()
        }
        // Removing url keeps the page address out of the signed payload.
        gameParams.remove("url")
        data.putAll(gameParams)
        // 添加时间戳
        val currentTime = (System.currentTimeMillis() / 1000).toString()
        // timestamp and sign are written after putAll, so game parameters cannot replace them.
        data["timestamp"] = currentTime
        val signKey = "YOUR_SIGN_KEY"
        // The sign covers every entry present at this point, that is all but sign itself, and is
        // lowercased so the sent value is lowercase whatever case generateSign returns.
        val sign = WebEncryptUtil.generateSign(data, signKey).lowercase()
        data["sign"] = sign

        // Base64编码并进行URL安全的转换
        val base64 = Base64Util.encode(JSONUtil.mapToJsonStr(data))
        // Converts standard Base64 to the URL-safe alphabet without padding: ab+/cd== becomes
        // ab-_cd, so the value needs no further escaping in the query string.
        val result = base64.replace("+", "-").replace("/", "_").replace("=", "")
        // Picks the joiner for d: a URL with no query gets ?d=..., while one that already has a
        // query such as ...?x=1 gets &d=... .
        webviewUrl = if (webviewUrl?.contains("?") == true) "$webviewUrl&" else "$webviewUrl?"
        LogUtil.d("url: ${webviewUrl}d=$result")
        webView?.loadUrl("${webviewUrl}d=$result")

        arrowLeft?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Navigates only when history exists; the arrow drawables themselves are updated
                // in onPageFinished.
                if (webView != null && webView?.canGoBack() == true) {
                    webView?.goBack()
                }
            }
        })

        arrowRight?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (webView != null && webView?.canGoForward() == true) {
                    webView?.goForward()
                }
            }
        })
        refresh?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                webView?.reload()
            }
        })
        webBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result must be set before finish so the caller receives it.
                setCallback()
                finish()
            }
        })
    }

    /**
     * Sets the same result, with extra result=exit and the code from WebViewKeys, whether the user
     * leaves by the back arrow or by the system back key.
     */
    private fun setCallback() {
        val intent = Intent()
        intent.putExtra("result", "exit")
        setResult(WebViewKeys.RESULT_CODE, intent)
    }

    //用户按了返回键
    override fun onBackPressed() {
        // Set before super, because the default back handling finishes the activity.
        setCallback()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The view is first blanked and its history cleared, then detached from its parent before
        // destroy; nulling the field afterwards turns any later setWebCallback or navigation call
        // into a no-op through the safe calls.
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView?.clearHistory()

        webView?.let {
            val parent = webView?.parent as? ViewGroup
            parent?.removeView(webView)
            webView?.destroy()
            webView = null
        }
        super.onDestroy()
    }

    /**
     * platforms is a comma-separated list such as "1,3"; type, URL, title, description and image
     * are forwarded unchanged to whichever share method is chosen.
     */
    private fun showBottomDialog(platforms: String?, type: String?, webUrl: String?, title: String?, desc: String?, imgUrl: String?) {
        val platformArr = platforms?.split(",")
        val dialog = Dialog(this, AndroidUtil.getIdentifier(this, "super_dialog_style", "style"))

        //填充对话框的布局
        val dialogView = View.inflate(this, AndroidUtil.getLayoutIdentifier(this, "bottom_dialog"), null)
        val imgWX: ImageView = dialogView.findViewById(AndroidUtil.getIdentifier(this, "web_share_wechat"))
        val imgWXFriend: ImageView = dialogView.findViewById(AndroidUtil.getIdentifier(this, "web_share_friends"))
        val imgQQ: ImageView = dialogView.findViewById(AndroidUtil.getIdentifier(this, "web_share_qq"))
        val imgZone: ImageView = dialogView.findViewById(AndroidUtil.getIdentifier(this, "web_share_qqzone"))
        val txtCancel: TextView = dialogView.findViewById(AndroidUtil.getIdentifier(this, "web_share_cancel"))
        val rlWX: RelativeLayout = dialogView.findViewById(AndroidUtil.getIdentifier(this, "rl_share_wechat"))
        val rlWXFri: RelativeLayout = dialogView.findViewById(AndroidUtil.getIdentifier(this, "rl_share_friends"))
        val rlQQ: RelativeLayout = dialogView.findViewById(AndroidUtil.getIdentifier(this, "rl_share_qq"))
        val rlZone: RelativeLayout = dialogView.findViewById(AndroidUtil.getIdentifier(this, "rl_share_qqzone"))

        // Exactly one entry shares at once with no dialog: "3" calls shareToQQ directly. An empty
        // string splits to [""], which has size 1 but matches no code, so the method returns with
        // nothing shown and no callback.
        if (platformArr != null && platformArr.size == 1) {
            if (platformArr.contains("1")) shareToSession(imgUrl, type, webUrl, title, desc)
            if (platformArr.contains("2")) shareToTimeline(imgUrl, type, webUrl, title, desc)
            if (platformArr.contains("3")) shareToQQ(type, imgUrl, webUrl, title, desc)
            if (platformArr.contains("4")) shareToQZone(type, imgUrl, webUrl, title, desc)
            return
        }
        //根据参数显示隐藏分享
        if (platformArr?.contains("1") == false) {
            rlWX.visibility = View.GONE
        }
        if (platformArr?.contains("2") == false) {
            rlWXFri.visibility = View.GONE
        }
        if (platformArr?.contains("3") == false) {
            rlQQ.visibility = View.GONE
        }
        if (platformArr?.contains("4") == false) {
            rlZone.visibility = View.GONE
        }
        // The share buttons start a share but leave the dialog open; only Cancel dismisses it.
        imgWX.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // WeChat methods take imgUrl before type while QQ methods take type before imgUrl;
                // keep this order when editing these calls.
                shareToSession(imgUrl, type, webUrl, title, desc)
            }
        })
        imgWXFriend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareToTimeline(imgUrl, type, webUrl, title, desc)
            }
        })
        imgQQ.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareToQQ(type, imgUrl, webUrl, title, desc)
            }
        })
        imgZone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareToQZone(type, imgUrl, webUrl, title, desc)
            }
        })
        txtCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        //将布局设置给Dialog
        dialog.setContentView(dialogView)
        //获取Dialog所在的窗体
        val dialogWindow = dialog.window
        //设置Dialog从窗体底部弹出
        dialogWindow?.setGravity(Gravity.BOTTOM)
        //设置弹出动画
        dialogWindow?.setWindowAnimations(AndroidUtil.getIdentifier(this, "share_dialog_anim", "style"))
        //设置对话框的大小
        dialogWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    //-------------------------------------------分享---------------------------------------------------------------------------------
    //分享到QQ 空间
    private fun shareToQZone(type: String?, imgUrl: String?, webUrl: String?, title: String?, desc: String?) {
        // platform is set before the install check so that even the not-installed callback reports
        // the right target.
        platform = "4" //4空间
        if (!WebViewUtil.isQQInstalled(this)) {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show()
            resultCode = "4" //4用户未安装
            resultMsg = "未安装QQ"
            setWebCallback()
            return
        }
        // Type 1 hands the remote imgUrl straight to QQ, type 2 downloads and saves the image
        // locally first, and any other type does nothing and never calls back.
        if (type == "1") {
            shareWebToQZone(imgUrl, webUrl, title, desc)
        } else if (type == "2") {
            // A second tap within 4000 ms of the first returns silently with no page callback; the
            // flag clears on the timer even if the download is still running.
            if (isSharing == true) return
            Toast.makeText(this, "正在打开QQ，请不要重复点击", Toast.LENGTH_LONG).show()
            isSharing = true
            handler?.postDelayed({
                isSharing = false
            }, 4000)
            // On arrival the bitmap is written to a fixed file by saveBitmap; an empty path means
            // the write failed and is reported as code 1.
            HttpUtil().doGet(imgUrl, object : ImageLoadListener {
                override fun onResponse(bitmap: Bitmap?) {
                    LogUtil.d("分享图片到QQ空间，图片下载成功")
                    val path = saveBitmap(bitmap)
                    LogUtil.d("分享图片到QQ空间，图片路径：$path")
                    if (path != "") {
                        shareImageToQZone(path)
                    } else {
                        resultCode = "1" //分享失败
                        resultMsg = "QQ空间分享图片保存失败"
                        setWebCallback()
                    }
                }

                override fun onCancelled() {
                    LogUtil.d("分享图片到QQ空间，图片下载失败")
                    resultCode = "1" //分享失败
                    resultMsg = "QQ空间分享图片下载失败"
                    setWebCallback()
                }
            })
        }
    }

    //分享到QQ
    private fun shareToQQ(type: String?, imgUrl: String?, webUrl: String?, title: String?, desc: String?) {
        // Same flow as shareToQZone, but sharing to a QQ chat and reporting platform 3.
        platform = "3" //3代表QQ
        if (!WebViewUtil.isQQInstalled(this)) {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show()
            resultCode = "4" //4用户未安装
            resultMsg = "未安装QQ"
            setWebCallback()
            return
        }
        if (type == "1") {
            shareWebToQQ(imgUrl, webUrl, title, desc)
        } else if (type == "2") {
            if (isSharing == true) return
            Toast.makeText(this, "正在打开QQ，请不要重复点击", Toast.LENGTH_LONG).show()
            isSharing = true
            handler?.postDelayed({
                isSharing = false
            }, 4000)
            HttpUtil().doGet(imgUrl, object : ImageLoadListener {
                override fun onResponse(bitmap: Bitmap?) {
                    LogUtil.d("分享图片到QQ，图片下载成功")
                    val path = saveBitmap(bitmap)
                    LogUtil.d("分享图片到QQ，图片路径：$path")
                    if (path != "") {
                        shareImageToQQ(path)
                    } else {
                        resultCode = "1" //分享失败
                        resultMsg = "QQ分享图片保存失败"
                        setWebCallback()
                    }
                }

                override fun onCancelled() {
                    LogUtil.d("分享图片到QQ，图片下载失败")
                    resultCode = "1" //分享失败
                    resultMsg = "QQ分享图片下载失败"
                    setWebCallback()
                }
            })
        }
    }

    //分享到朋友圈
    private fun shareToTimeline(imgUrl: String?, type: String?, webUrl: String?, title: String?, desc: String?) {
        platform = "2" //朋友圈2
        val hasWeChat = WebViewUtil.isWeChatAppInstalled(this)
        if (!hasWeChat) {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
            resultCode = "4" //4用户未安装
            resultMsg = "未安装微信"
            setWebCallback()
            return
        }
        // Unlike QQ, WeChat downloads the image whenever imgUrl is non-empty, for both types; for
        // type 1 the image becomes the web page thumbnail.
        if (imgUrl != null && imgUrl.isNotEmpty()) {
            if (isSharing == true) return
            Toast.makeText(this, "正在打开微信，请不要重复点击", Toast.LENGTH_LONG).show()
            isSharing = true
            handler?.postDelayed({
                isSharing = false
            }, 4000)
            HttpUtil().doGet(imgUrl, object : ImageLoadListener {
                override fun onResponse(bitmap: Bitmap?) {
                    LogUtil.d("分享图片到微信朋友圈，图片下载成功")
                    // The page receives code 0 here, before shareWebToWX or shareImageToWX runs.
                    resultCode = "0" //分享成功
                    setWebCallback()

                    if (type == "1") {
                        shareWebToWX(bitmap, SendMessageToWX.Req.WXSceneTimeline, webUrl, title, desc)
                    } else if (type == "2") {
                        shareImageToWX(bitmap, SendMessageToWX.Req.WXSceneTimeline)
                    }
                }

                override fun onCancelled() {
                    LogUtil.d("分享图片到微信朋友圈，图片下载失败")
                    resultCode = "1" //分享失败
                    resultMsg = "微信朋友圈分享图片下载失败"
                    setWebCallback()
                }
            })
        } else {
            // With no image, type 1 shares the page without a thumbnail, while type 2 has nothing
            // to send and reports code 1.
            if (type == "1") {
                resultCode = "0" //分享成功
                setWebCallback()

                shareWebToWX(null, SendMessageToWX.Req.WXSceneTimeline, webUrl, title, desc)
            } else if (type == "2") {
                resultCode = "1" //分享失败
                LogUtil.d("分享微信朋友圈图片失败，无图片地址")
                resultMsg = "微信朋友圈分享无图片"
                setWebCallback()
            }
        }
    }

    //分享到聊天会话
    private fun shareToSession(imgUrl: String?, type: String?, webUrl: String?, title: String?, desc: String?) {
        // Same flow as shareToTimeline, but using the chat scene and reporting platform 1.
        platform = "1" //聊天会话1
        val hasWeChat = WebViewUtil.isWeChatAppInstalled(this)
        if (!hasWeChat) {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
            resultCode = "4" //4用户未安装
            resultMsg = "未安装微信"
            setWebCallback()
            return
        }
        if (imgUrl != null && imgUrl.isNotEmpty()) {
            if (isSharing == true) return
            Toast.makeText(this, "正在打开微信，请不要重复点击", Toast.LENGTH_LONG).show()
            isSharing = true
            handler?.postDelayed({
                isSharing = false
            }, 4000)
            HttpUtil().doGet(imgUrl, object : ImageLoadListener {
                override fun onResponse(bitmap: Bitmap?) {
                    LogUtil.d("分享图片到微信好友，图片下载成功")
                    resultCode = "0" //分享成功
                    setWebCallback()

                    if (type == "1") {
                        shareWebToWX(bitmap, SendMessageToWX.Req.WXSceneSession, webUrl, title, desc)
                    } else if (type == "2") {
                        shareImageToWX(bitmap, SendMessageToWX.Req.WXSceneSession)
                    }
                }

                override fun onCancelled() {
                    LogUtil.d("分享图片到微信好友，图片下载失败")
                    resultCode = "1" //分享失败
                    resultMsg = "微信好友分享图片下载失败"
                    setWebCallback()
                }
            })
        } else {
            if (type == "1") {
                resultCode = "0" //分享成功
                setWebCallback()

                shareWebToWX(null, SendMessageToWX.Req.WXSceneSession, webUrl, title, desc)
            } else if (type == "2") {
                resultCode = "1" //分享失败
                LogUtil.d("分享微信好友图片失败，无图片地址")
                resultMsg = "微信好友分享无图片"
                setWebCallback()
            }
        }
    }

    //分享完成回调给web，消息作为JS字符串传入
    private fun setWebCallback() {
        // With callback onShare, resultCode 4, platform 3 and message 未安装QQ this runs
        // onShare(4,3,"未安装QQ"): code and platform are inserted unquoted so the page receives
        // numbers, while quote escapes the message into a string literal.
        LogUtil.d("回调给web")
        val msg = JSONObject.quote(resultMsg)
        // evaluateJavascript exists from KITKAT; older versions fall back to loading a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView?.evaluateJavascript("javascript:$callback($resultCode,$platform,$msg)", null)
        } else {
            webView?.loadUrl("javascript:$callback($resultCode,$platform,$msg)")
        }
        // A message belongs to one answer only.
        resultMsg = ""
    }

    /**
     * type 分享图片到微信
     * @param bitmap 需要分享的bitmap
     * @param scene 好友还是朋友圈
     */
    private fun shareImageToWX(bitmap: Bitmap?, scene: Int) {
        // Both the shared image and its thumbnail come from the compressed copy; a null bitmap
        // sends nothing.
        if (bitmap != null) {
            val compressed = WebViewUtil.bmpCompress(bitmap) //压缩bitmap
            val imageObject = WXImageObject(compressed) //初始化WXImageObject和WXMediaMessage对象
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject

            //设置缩略图
            val thumbBmp = Bitmap.createScaledBitmap(compressed, 30, 30, true)
            msg.thumbData = WebViewUtil.bmpToByteArray(thumbBmp, true) //bitmap转byte[]

            val req = SendMessageToWX.Req()
            req.transaction = WebViewUtil.buildTransaction("img")
            req.message = msg
            req.scene = scene //聊天频道WXSceneSession，朋友圈WXSceneTimeline
            wxApi?.sendReq(req)
        }
    }

    /**
     * 分享网页到微信
     * @param bitmap 缩略图，可为空
     * @param scene 好友还是朋友圈
     */
    private fun shareWebToWX(bitmap: Bitmap?, scene: Int, url: String?, title: String?, desc: String?) {
        // Only the page URL, title and description are required here; the thumbnail is added only
        // when a bitmap is supplied.
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = desc

        //设置缩略图
        if (bitmap != null) {
            val thumbBmp = Bitmap.createScaledBitmap(WebViewUtil.bmpCompress(bitmap), 30, 30, true)
            msg.thumbData = WebViewUtil.bmpToByteArray(thumbBmp, true) //bitmap转byte[]
        }

        val req = SendMessageToWX.Req()
        req.transaction = WebViewUtil.buildTransaction("webpage")
        req.message = msg
        req.scene = scene //朋友圈SendMessageToWX.Req.WXSceneTimeline;聊天界面SendMessageToWX.Req.WXSceneSession
        wxApi?.sendReq(req)
    }

    /**
     * qq 分享图片
     */
    private fun shareImageToQQ(path: String) {
        // imageLocalUrl points at the file that saveBitmap wrote; req_type and the key names are
        // passed as-is to the Tencent SDK.
        val bundle = Bundle().apply {
            putString("imageLocalUrl", path)
            putInt("req_type", 5)
        }
        tencent?.shareToQQ(this, bundle, qqListener)
    }

    /**
     * qq 空间分享图片
     */
    private fun shareImageToQZone(path: String) {
        val bundle = Bundle().apply {
            // QZone takes a list of images, here holding the single local path.
            putStringArrayList("imageUrl", arrayListOf(path))
            putInt("req_type", 3)
        }
        tencent?.publishToQzone(this, bundle, qqListener)
    }

    /**
     * 分享网页到QQ
     */
    private fun shareWebToQQ(imgUrl: String?, url: String?, title: String?, desc: String?) {
        val bundle = Bundle().apply {
            putInt(
                "req_type", 1
            )
            putString("title", title)
            putString("summary", desc)
            putString("targetUrl", url)
            // The remote image is added only when non-empty; otherwise the key is left out
            // entirely.
            if (!imgUrl.isNullOrEmpty()) {
                putString("imageUrl", imgUrl)
            }
        }
        tencent?.shareToQQ(this, bundle, qqListener)
    }

    /**
     * 分享到空间
     */
    private fun shareWebToQZone(imgUrl: String?, url: String?, title: String?, desc: String?) {
        val bundle = Bundle().apply {
            putInt("req_type", 1)
            putString("title", title)
            putString("summary", desc)
            putString("targetUrl", url)
            if (!imgUrl.isNullOrEmpty()) {
                putStringArrayList("imageUrl", arrayListOf(imgUrl))
            }
        }
        tencent?.shareToQzone(this, bundle, qqListener)
    }

    /**
     * Shared by all four QQ share methods and by onActivityResult; each outcome sets resultCode
     * and calls back, leaving platform as the last share method set it.
     */
    private val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            LogUtil.d("QQ分享完成")
            resultCode = "0" //分享成功
            setWebCallback()
        }

        override fun onCancel() {
            LogUtil.d("QQ分享取消")
            resultCode = "2" //分享取消
            setWebCallback()
        }

        override fun onError(err: UiError?) {
            LogUtil.d("QQ分享失败：errCode=${err?.errorCode},errMsg=${err?.errorMessage},errDetail=${err?.errorDetail}")
            resultCode = "1" //分享失败
            // Only this branch sets a message; complete and cancel send the empty string left by
            // the previous callback.
            resultMsg = err?.errorMessage
            setWebCallback()
        }

    }

    //保存bitmap
    private fun saveBitmap(bm: Bitmap?): String {
        // Writes to share/webshare.jpg under external storage, deleting any earlier file so each
        // share overwrites the last image; returns the absolute path, or "" if any step throws.
        val path: File
        try {
            val dir = File(Environment.getExternalStorageDirectory(), "share")
            if (!dir.exists()) {
                // The mkdir result is ignored; if the folder cannot be made, opening the stream
                // below throws and "" is returned.
                dir.mkdir()
            }
            path = File(dir, "webshare.jpg")
            if (path.exists()) {
                path.delete()
            }
        } catch (e: Exception) {
            LogUtil.d("保存图片失败:$e")
            return ""
        }
        try {
            FileOutputStream(path).use { fos ->
                bm?.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                fos.flush()
            }
            return path.absolutePath
        } catch (e: Exception) {
            LogUtil.d("保存图片失败:$e")
        }
        return ""
    }

    /**
     * Inside this method the parameter resultCode shadows the field of the same name. Result data
     * is handed to the Tencent SDK together with qqListener so QQ outcomes reach onComplete,
     * onCancel or onError; a null Intent skips this.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
        }
    }
}
