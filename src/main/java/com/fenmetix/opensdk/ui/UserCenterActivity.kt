/*
 * Hosts a web-based user center in a WebView and links it to the locally stored account. onCreate
 * observes the view model's user list, and each emission reads the "role_info" and URL extras,
 * picks a user and loads the page. Page script reaches the activity through a bridge object named
 * "Android". initJs sends device, account and role data back by running a named script function,
 * but only while the WebView is still on the origin it first loaded. File-chooser requests open
 * the gallery, and onActivityResult hands the pick to whichever callback is pending;
 * switchAccount, logout, login and close finish the activity, mostly with a ResultCode.
 */
package com.fenmetix.opensdk.ui

import android.Manifest
import android.content.CursorLoader
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.base.FullscreenActivity
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.FileUtils
import com.fenmetix.libopensdk.util.JSONUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.usercenter.R
import org.json.JSONObject
import java.lang.ref.WeakReference

class UserCenterActivity : FullscreenActivity() {

    /**
     * Pending callback for the single-file chooser path. While it is non-null, further
     * openFileChooser calls are ignored.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Callback from onShowFileChooser. It receives a one-element array with the pick, or an empty
     * array on cancel.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    private val userViewModel by viewModels<UserViewModel>(factoryProducer = {
        userViewModelFactory()
    })

    companion object {
        // Request code for the gallery pick, matched in onActivityResult.
        private const val REQ_CHOOSE = 2
        private const val REQ_EXTERNAL_PERMISSION = 3
        private val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        // Intent extra key holding the address of the page to load.
        const val URL = "url"
        /** A plain (dotted) script function name: what a page may give as its callback. */
        val CALLBACK_NAME = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")

        /** "scheme://authority" of a URL, or null when it has no scheme. */
        fun originOf(url: String?): String? {
            val uri = url?.let { Uri.parse(it) } ?: return null
            val scheme = uri.scheme ?: return null
            return "$scheme://${uri.authority ?: ""}"
        }

    }

    /**
     * Runs on every emission of allUsers, so the page is set up again each time the stored user
     * list changes, not only once.
     */
    private val observer = object : Observer<List<User>> {
        override fun onChanged(users: List<User>?) {
            // The extra may be absent; initPresenter and initJs accept a null role.
            val roleInfo = intent.getParcelableExtra<GameRoleInfo>("role_info")

            val url = intent.getStringExtra(URL)

            initPresenter(url, roleInfo, users)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_user_center)
        userViewModel.allUsers.observe(this, observer)

    }

    override fun onDestroy() {
        userViewModel.allUsers.removeObserver(observer)
        webview?.let {
            it.removeAllViews()
            it.destroy()
            webview = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        webview?.onResume()
    }

    override fun onPause() {
        webview?.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webview?.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webview?.restoreState(savedInstanceState)
    }

    private var user: User? = null
    private var roleInfo: GameRoleInfo? = null

    private fun initPresenter(url: String?, roleInfo: GameRoleInfo?, users: List<User>?) {
        // A null or empty list gives a placeholder User built from empty values. Otherwise only
        // the first stored user is used.
        this.user = if (users.isNullOrEmpty()) {
            User("", "", "", "", null, 0)
        } else {
            users[0]
        }
        this.roleInfo = roleInfo

        // Without a URL extra no page is loaded and the WebView is left unconfigured.
        url?.let {
            initWebView(it)
        }

    }

    private var animation: RotateAnimation? = null
    private var webview: WebView? = null
    /**
     * Origin of the URL first loaded; sendMsgToWeb runs script only while the current page has the
     * same origin.
     */
    private var pageOrigin: String? = null

    private fun initWebView(url: String) {
        webview = findViewById<View>(R.id.webview) as WebView
        if (webview == null) {
            finish()
        }

        val ivLoading = findViewById<ImageView>(R.id.loading_usercenter)


        // Script and DOM storage are on for the page, and caching is off together with clearCache
        // below, so each load fetches fresh content.
        webview?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setNeedInitialFocus(true)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                displayZoomControls = false
            }
        }


        webview?.setWebChromeClient(object : WebChromeClient() {
            // These openFileChooser overloads are not public overrides. The one-argument form
            // delegates with an empty accept type.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                this.openFileChooser(uploadMsg, "")
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                // On M and above, missing read permission starts a request and drops this call.
                // The page must ask again after the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermissions()) {
                        return
                    }
                }

                if (mUploadMessage != null) {
                    return
                }

                mUploadMessage = uploadMsg
                selectImage()
            }

            @Suppress("VIRTUAL_MEMBER_HIDDEN") // android-all declares a hidden openFileChooser of this form
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                // Clears any pending callback first, so the three-argument form always starts a
                // new pick.
                mUploadMessage = null
                this.openFileChooser(uploadMsg, acceptType)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returns false below M or when permission is missing, so the WebView treats the
                // chooser as not handled. In that case checkPermissions has already requested the
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermissions()) { // 强行判断了安卓6.0系统
                    mFilePathCallback = filePathCallback
                    selectImage()

                    return true
                }

                return false
            }

            // The WebView is hidden while a full-screen custom view is shown, and onHideCustomView
            // makes it visible again.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                webview?.visibility = View.GONE

                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                webview?.visibility = View.VISIBLE
                super.onHideCustomView()
            }


        })

        // Exposes the hook to page script as the global "Android". The hook holds the activity
        // only weakly.
        webview?.addJavascriptInterface(
            UserCenterJSHook(WeakReference<UserCenterActivity>(this)),
            "Android"
        )



        webview?.setWebViewClient(object : WebViewClient() {
            // Returning false lets the WebView load every navigation itself, which can move it off
            // pageOrigin and so stop sendMsgToWeb.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                super.shouldOverrideUrlLoading(view, request)
                return false
            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                ivLoading.visibility = View.VISIBLE
                // Created once and reused on each later page start.
                if (animation == null) {
                    // One full turn around the view's centre every 1000 ms, repeating until
                    // onPageFinished clears it.
                    animation = RotateAnimation(
                        0f,
                        360f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    ).apply {
                        duration = 1000
                        repeatCount = Animation.INFINITE
                        interpolator = LinearInterpolator()
                        repeatMode = Animation.RESTART
                    }
                }

                ivLoading.startAnimation(animation)
            }


            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                ivLoading.clearAnimation()
                ivLoading.visibility = View.INVISIBLE

            }
        })

        // true also removes disk cache files, not just the in-memory cache.
        webview?.clearCache(true)

        // Recorded from the requested URL before loading, so redirects do not change the expected
        // origin.
        pageOrigin = originOf(url)
        webview?.loadUrl(url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQ_CHOOSE) { // 处理选择的图片
            // Both callbacks may be fed from the same result, but only mUploadMessage is cleared
            // afterwards.
            if (data != null && data.data != null) {
                if (mUploadMessage != null) {
                    val uri: Uri = ImageUtils.getUri(data, this)
                    mUploadMessage?.onReceiveValue(uri)
                }

                if (mFilePathCallback != null) {
                    val uri: Uri = ImageUtils.getUri(data, this)
                    mFilePathCallback?.onReceiveValue(arrayOf(uri))
                }

                mUploadMessage = null
            } else { // 没有获得图片就取消呼出选择图片事件
                // A cancelled pick or one with no data still answers the page with empty results,
                // so its chooser does not wait forever.
                cancelCallback()
            }
        }
    }

    /** 取消触发选择照片事件  */
    private fun cancelCallback() {
        // Uri.EMPTY for the single-file path and an empty array for the array path.
        mUploadMessage?.onReceiveValue(Uri.EMPTY)
        mFilePathCallback?.onReceiveValue(arrayOf())
        mUploadMessage = null
    }

    /** 重置选择照片的回调  */
    private fun resetCallBack() {
        // Same steps as cancelCallback, but exceptions thrown by the callbacks are caught and
        // printed.
        try {
            mUploadMessage?.onReceiveValue(Uri.EMPTY)
            mFilePathCallback?.onReceiveValue(arrayOf())
            mUploadMessage = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 选择图片
     */
    protected fun selectImage() {
        // Picks from external images; the result returns through onActivityResult with REQ_CHOOSE.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_CHOOSE)
    }

    /**
     * 获取筛选后的图片
     *
     * @param data       原始图片
     * @return fileUri   筛选之后的图片地址
     */
    private fun afterChosePic(data: Intent): Uri? {
        // Queries the DATA column of the picked content for a file path. loadInBackground runs
        // synchronously on the calling thread.
        val srcPath: Array<String> = arrayOf(MediaStore.Images.ImageColumns.DATA)
        val cursorLoader = CursorLoader(applicationContext, data.data, srcPath, null, null, null)
        val cursor: Cursor? = cursorLoader.loadInBackground()

        var fileUri: Uri? = null
        if (cursor != null) {
            try {
                val columnIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                val imagePath: String? = cursor.getString(columnIndex)
                if (imagePath == null) {
                    Toast.makeText(this, getString(R.string.opensdk_get_picture_fail), Toast.LENGTH_SHORT)
                        .show()
                    return null
                }

                // The path goes to FileUtils.compressFile, and the returned file is wrapped as a
                // file Uri. Any exception is shown as a toast and null is returned, and the cursor
                // is closed in finally either way.
                val newFile = FileUtils.compressFile(imagePath, "")
                fileUri = Uri.fromFile(newFile)
            } catch (e: Exception) {
                e.printStackTrace()
                showMsg(e.message)
            } finally {
                cursor.close()
            }
        }
        return fileUri
    }


    /**
     * 检查运行时权限
     */
    fun checkPermissions(): Boolean {
        // Only read permission is checked, but both read and write are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            // The request is asynchronous, so false is returned at once and the caller abandons
            // the current pick.
            ActivityCompat.requestPermissions(
                this@UserCenterActivity, PERMISSIONS_STORAGE, REQ_EXTERNAL_PERMISSION
            )
            return false
        }
    }

    /**
     * 吐司
     * @param msg: 提示信息
     */
    private fun showMsg(msg: String?) {
        // A null message, such as an exception without one, shows nothing.
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }
    }

    fun initJs(method: String) {
        // Every value is a string; a missing user or role yields "" rather than null.
        val map = hashMapOf<String, String>()
        map["platform"] = "Android"
        map["device_type"] = "Android"
        map["channel"] = OpenSDKInst.channel()
        map["app_id"] = OpenSDKInst.grantApp()
        map["public_key"] = OpenSDKInst.publicKey()
        map["device_id"] = OpenSDKInst.deviceId()
        map["language"] = OpenSDKInst.config().language

        map["nick_name"] = user?.name ?: ""
        map["token"] = user?.token ?: ""
        map["user_id"] = user?.userId ?: ""
        map["open_id"] = user?.openId ?: ""
        map["mobile"] = ""

        map["role_id"] = roleInfo?.roleId ?: ""
        map["role_name"] = roleInfo?.roleName ?: ""

        // Comma-joined authType of every sign-in record. Two records with types a and b give
        // "a,b", and no records give "".
        val types = SignInRepository.findAll().map {
            it.authType
        }.joinToString(",")

        map["login_types"] = types


        // This JSON text is quoted again in sendMsgToWeb, so the page function receives it as one
        // string argument.
        val data = JSONUtil.mapToJsonStr(map)// 登入状态 json格式

        sendMsgToWeb(method, data)
    }

    /**
     * 向WEB页传值的步骤
     * 1.拼装与WEB页交流的字符串(method + json参数)
     * 2.拿拼装好的参数与WEB页进行通信
     */
    private fun sendMsgToWeb(method: String, msg: String) {
        // The callback must be a plain function name, since it is run as script.
        if (webview != null && CALLBACK_NAME.matches(method)) {
            // 参数作为转义后的JS字符串传入，日志中不输出含token的参数
            val jsMsg = "javascript:$method(${JSONObject.quote(msg)})"
            LogUtil.d("javascript:$method")
            // loadUrl must run on the UI thread, so callers off the main thread can still use
            // this.
            runOnUiThread {
                webview?.let {
                    val expected = pageOrigin
                    val current = originOf(it.url)
                    if (expected != null && current != null && current.equals(expected, ignoreCase = true)) {
                        it.loadUrl(jsMsg)
                    }
                }
            }
        }
    }

    /**
     * 切换账号
     */
    fun switchAccount() {
        // Tells the starting activity to switch accounts natively.
        setResult(ResultCode.NATIVE_SWITCH_ACCOUNT.code)
        finish()
    }

    /**
     * 登出
     */
    fun logout() {
        // Before the observer has set a user, this finishes without a result code. Otherwise it
        // deletes the stored user by openId and returns LOGOUT.
        user?.let {

            userViewModel.delete(it.openId)

            setResult(ResultCode.LOGOUT.code)
        }
        finish()
    }

    fun login() {
        // Tells the starting activity to run its native login.
        setResult(ResultCode.NATIVE_LOGIN.code)
        finish()
    }

    fun close() {
        // Finishes without setting any result code.
        finish()
    }
}
