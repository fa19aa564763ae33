/*
 * Adapts the OpenSDK login and payment library to the super SDK's event bus by subscribing to
 * lifecycle, init, login, submit, user-center and pay events and forwarding each to OpenSDK or
 * OpenSDKWrapper. Events must arrive in order: the create event stores the activity, init reads
 * the manifest settings (including currency and base URL), and login starts OpenSDK once before
 * logging in. Login results flow to UserSDKCallback and the uid field. Pay creates a server order,
 * calls OpenSDK.pay and hands success to SDKUtil.checkOrder. Role data from submit events feeds
 * the user center.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.TextUtils
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.OpenSDKWrapper
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libsupersdk.asdk.PaySDKCallback
import com.fenmetix.libsupersdk.asdk.UserSDKCallback
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.common.IInfoListener
import com.fenmetix.libsupersdk.constants.ErrorAction
import com.fenmetix.libsupersdk.event.ActivityResultEvent
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.DestroyEvent
import com.fenmetix.libsupersdk.event.EnterPlatformEvent
import com.fenmetix.libsupersdk.event.InitEvent
import com.fenmetix.libsupersdk.event.LoginEvent
import com.fenmetix.libsupersdk.event.PauseEvent
import com.fenmetix.libsupersdk.event.PayEvent
import com.fenmetix.libsupersdk.event.RestartEvent
import com.fenmetix.libsupersdk.event.ResumeEvent
import com.fenmetix.libsupersdk.event.StartEvent
import com.fenmetix.libsupersdk.event.StopEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.interceptor.Interceptor
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.model.AResData
import com.fenmetix.libsupersdk.model.ErrorInfo
import com.fenmetix.libsupersdk.model.PayInfo
import com.fenmetix.libsupersdk.sdk.SDKConfig
import com.fenmetix.libsupersdk.ui.UIManager
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.SDKUtil
import java.util.HashMap

/**
 * Holds the session state shared across event handlers; every field starts null or false and is
 * filled only as the matching events arrive.
 */
class AndOpenSDKV3 {

    /**
     * OpenSDK openId from the last verified login, reset to an empty string on logout; used as the
     * user id in orders built by getPayInfo.
     */
    internal var uid: String? = null
    private var roleId: String? = null
    private var roleName: String? = null

    /**
     * Taken from DataManager on the create event; later handlers use it with !! or ?., so they
     * depend on onCreate having run first.
     */
    private var mActivity: Activity? = null
    /**
     * Fallback currency from manifest metadata, used when a payment carries no currency of its
     * own.
     */
    private var currency: String? = null
    /**
     * Set only in init; login reads it with !!, so a login event needs init to have run first.
     */
    private var baseUrl: String? = null

    /**
     * Becomes true only inside the OpenSDK.start callback, so later logins skip start and go
     * straight to openSdkLogin.
     */
    private var isInitSuccessful = false

    /**
     * Subscribes to the bus only when constructed on the main thread; an instance built elsewhere
     * receives no events.
     */
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    /**
     * Stores the current activity and passes its application to OpenSDKWrapper; all handlers below
     * rely on mActivity being set here.
     */
    @Subscribe
    fun onCreate(event: CreateEvent) {
        val dataManager = DataManager.getInstance()
        mActivity = dataManager.activity
        val application = mActivity?.application
        if (application != null) {
            OpenSDKWrapper.onCreate(application)
        }
    }

    /**
     * Checks manifest configuration and sets the log level, but does not start OpenSDK; that is
     * deferred to the first login.
     */
    @Subscribe
    fun init(event: InitEvent) {
        val appId = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_APP_ID)
        val channel = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_CHANNEL)
        val publicKey = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_PUBLIC_KEY)
        val isDebug = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_DEBUG)
        currency = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_CURRENTCY)
        baseUrl = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_BASEURL)

        // Any one of app id, channel or public key being empty fails init with a message asking to
        // check the manifest, and debug and currency handling is skipped.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(publicKey)) {
            UserSDKCallback.getInstance().initFail(ErrorInfo(ErrorAction.SDK_INIT_FAILED, "请检查manifest参数配置"))
            return
        }
        // Only the exact string "true" turns debug logging on; "TRUE" or a missing value turns it
        // off.
        if ("true" == isDebug) {
            LogUtil.setDebug(true)
        } else {
            LogUtil.setDebug(false)
        }
        UserSDKCallback.getInstance().initSuccess()
    }

    @Subscribe
    fun login(event: LoginEvent) {
        // After one successful start, later logins reuse the started SDK and do not show the
        // loading dialog again.
        if (isInitSuccessful) {
            openSdkLogin()
            return
        }
        val appId = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_APP_ID)
        val channel = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_CHANNEL)
        val publicKey = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_PUBLIC_KEY)
        // Metadata is read again here, not cached from init; baseUrl must already be non-null.
        val config = StartConfig(appId, channel, publicKey, baseUrl!!)
        UIManager.getInstance().showLoadingDialog()
        // The loading dialog is dismissed for every result code, including ones the when ignores.
        OpenSDK.start(mActivity!!, config) { type, code, msg ->
            UIManager.getInstance().dismissLoadingDialog()
            when (code) {
                ResultCode.INIT_SUCCESS -> {
                    isInitSuccessful = true
                    openSdkLogin()
                }
                // A start failure is reported to the game as a login failure, not an init failure,
                // because init already reported success.
                ResultCode.INIT_FAIL -> {
                    UserSDKCallback.getInstance().loginFail(ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, msg))
                    com.fenmetix.libsupersdk.util.LogUtil.d(msg)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Caches role id and name only when ext is "CreateRole" or "login"; for example ext "login"
     * with roleId "1001" stores "1001", while any other ext value leaves the cached role
     * unchanged.
     */
    @Subscribe
    fun onSubmit(event: SubmitDataEvent) {
        val customData = event.data
        if (customData.containsKey("ext")) {
            when (customData["ext"]) {
                "CreateRole", "login" -> {
                    roleId = customData["roleId"]
                    roleName = customData["roleName"]
                }
            }
        }
    }


    /**
     * Runs the OpenSDK login and maps each result code to a UserSDKCallback call; login success
     * has no direct callback here and is left to SDKUtil.doVerifyUser.
     */
    private fun openSdkLogin() {
        OpenSDK.login(mActivity!!) { loginInfo, code, msg ->
            when (code) {
                ResultCode.LOGIN_SUCCESS -> {
                    val openId = loginInfo?.openId
                    val token = loginInfo?.token
                    // The openId is saved before server verification, so it is stored even if
                    // verification later fails.
                    DataHelper.instance().setKeyData(SDKConfig.OPENSDK_UID, openId)
                    // The interceptor records uid and adds the openid to the verification response
                    // as the extra "openid"; it then returns false.
                    SDKUtil.doVerifyUser(openId, token, "", HashMap(), Interceptor<AResData> {
                        aResData ->
                        uid = openId
                        if (aResData != null) {
                            aResData.setExtra("openid", loginInfo?.openId)
                        }
                        false
                    })

                }
                ResultCode.LOGIN_CANCEL -> {
                    UserSDKCallback.getInstance().loginCancel()
                }
                ResultCode.LOGIN_FAIL -> {
                    UserSDKCallback.getInstance().loginFail(ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, msg))
                }
                // An account switch is reported through accountSwitchFail with a logout error
                // action.
                ResultCode.SWITCH_ACCOUNT -> {
                    UserSDKCallback.getInstance().accountSwitchFail(ErrorInfo(ErrorAction.SDK_LOGOUT_FAILED, "switch account"))
                }
                // Clears uid to an empty string rather than null, so getPayInfo would send "" as
                // the user id.
                ResultCode.LOGOUT -> {
                    uid = ""
                    UserSDKCallback.getInstance().logoutSuccess()
                }
                else -> {
                }
            }
        }
    }

    @Subscribe
    fun enterPlatform(event: EnterPlatformEvent) {
        val activity = mActivity
        activity?.let {
            // Missing role data becomes empty strings, so the user center can open before any
            // submit event.
            val roleInfo = GameRoleInfo(roleId ?: "", roleName ?: "")
            OpenSDK.openUserCenter(it, roleInfo)
        }
    }

    /**
     * The start, resume, pause, stop, destroy and restart handlers each forward their lifecycle
     * event to OpenSDKWrapper unchanged.
     */
    @Subscribe
    fun start(event: StartEvent) {
        OpenSDKWrapper.onStart()
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        OpenSDKWrapper.onResume()
    }

    @Subscribe
    fun activityResult(event: ActivityResultEvent) {
        // Request and result codes arrive as strings in the event data and are parsed to Int here.
        val requestCode = event.getData("request_code").toInt()
        val resultCode = event.getData("result_code").toInt()
        val intentData = event.getObjData("intent_data") as? Intent
        val context = event.context
        // Uses the event's context when present, otherwise the stored activity.
        OpenSDKWrapper.onActivityResult(requestCode, resultCode, intentData, context ?: mActivity)
    }

    @Subscribe
    fun pause(pauseEvent: PauseEvent) {
        OpenSDKWrapper.onPause()
    }

    @Subscribe
    fun stop(event: StopEvent) {
        OpenSDKWrapper.onStop()
    }

    @Subscribe
    fun destroy(event: DestroyEvent) {
        OpenSDKWrapper.onDestroy()
    }

    @Subscribe
    fun restart(event: RestartEvent) {
        OpenSDKWrapper.onRestart()
    }

    /**
     * Creates the order on the server first; OpenSDK payment starts only if the returned PayInfo
     * reports isOk.
     */
    @Subscribe
    fun pay(event: PayEvent) {
        val map = event.paymentData

        SDKUtil.createOrder(map, object : IInfoListener {
            override fun onGotInfo(data: AResData) {
                val payInfo = PayInfo(data)
                if (payInfo.isOk) {
                    doPay(payInfo)
                } else {
                    PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.GET_ORDERID_ERROR, "Get OrderId Failed."))
                }
            }
        })

    }

    private fun doPay(payInfo: PayInfo) {
        val orderInfo = getPayInfo(payInfo)
        OpenSDK.pay(mActivity!!, orderInfo) { data, code, msg ->
            when (code) {
                // OpenSDK's order id is sent as sdk_order_id, or an empty string if the result has
                // no data, to SDKUtil.checkOrder.
                ResultCode.PAY_SUCCESS -> {
                    val map = HashMap<String, String>()
                    val orderId = data?.orderId ?: ""
                    map["sdk_order_id"] = orderId
                    SDKUtil.checkOrder(payInfo, map)
                }
                ResultCode.PAY_FAIL -> PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.SDK_PAY_FAIL, msg))
                ResultCode.PAY_CANCEL -> PaySDKCallback.getInstance().payCancel()
                else -> PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.SDK_PAY_FAIL, msg))
            }
        }
    }

    /**
     * Builds the OpenSDK order from the server order, manifest notify URL, current uid and
     * resolved currency.
     */
    private fun getPayInfo(payInfo: PayInfo): OpenSDKOrderInfo {
        val notifyUrl = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_NOTIFYURL)
        var currency = payInfo.currencyType
        // The payment's own currency wins; if it is null or empty the manifest currency is used,
        // and if that is null too, "". For example currencyType "" with manifest "USD" gives
        // "USD".
        if (currency == null || currency.isEmpty()) {
            currency = this.currency
            if (currency == null) {
                currency = ""
            }
        }
        return OpenSDKOrderInfo(payInfo.orderId, uid ?: "", notifyUrl, currency,
                payInfo.orderAmount, payInfo.productName, payInfo.productId)
    }


}
