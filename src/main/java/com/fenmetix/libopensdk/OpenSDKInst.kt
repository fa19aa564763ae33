/*
 * Holds the SDK's single runtime instance and its AppConfig. Companion functions are the static
 * surface that OpenSDK calls, and each one forwards to that instance. fetchConfig builds and
 * stores the AppConfig synchronously. It then requests the init endpoint on a background executor,
 * stores the result in InitConfigRepository and reports back through a callback posted to the main
 * thread. The config getters read the stored AppConfig, so they throw until fetchConfig has run
 * once. Login and pay go to their service objects, and the user center is opened by broadcasting a
 * navigation event.
 */
package com.fenmetix.libopensdk

import android.app.Activity

import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.AppConfig
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.InitConfig
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.service.pay.OpenSDKPay
import com.fenmetix.libopensdk.util.LocaleUtil
import com.fenmetix.libopensdk.util.OpenSDKUtil

class OpenSDKInst private constructor() {

    private var opensdkPay = OpenSDKPay()
    private var opensdkLogin = OpenSDKLogin()

    /**
     * Assigned only in fetchConfig, and each call replaces the previous value.
     */
    private lateinit var appConfig: AppConfig

    companion object {
        /**
         * Created eagerly when the companion loads. With the constructor private, this is the only
         * instance, so state set by fetchConfig is visible to every later companion call.
         */
        private val inst = OpenSDKInst()

        fun fetchConfig(
            activity: Activity,
            config: StartConfig,
            openSDKCallback: (String?, ResultCode, String?) -> Unit
        ) {
            inst.fetchConfig(activity, config, openSDKCallback)
        }

        fun login(
            activity: Activity,
            openSDKCallback: (OpenSDKUserInfo?, ResultCode, String?) -> Unit
        ) {
            inst.login(activity, openSDKCallback)
        }

        fun pay(
            activity: Activity,
            orderInfo: OpenSDKOrderInfo,
            openSDKCallback: (OpenSDKPayInfo?, ResultCode, String?) -> Unit
        ) {
            inst.pay(activity, orderInfo, openSDKCallback)
        }

        fun userCenter(activity: Activity, roleInfo: GameRoleInfo) {
            inst.userCenter(activity, roleInfo)
        }

        /**
         * This getter and those below read appConfig directly, so each throws
         * UninitializedPropertyAccessException if fetchConfig has not been called yet.
         */
        fun grantApp(): String {
            return inst.appConfig.grantApp
        }

        fun channel(): String {
            return inst.appConfig.channel
        }

        fun baseUrl(): String {
            return inst.appConfig.baseUrl
        }

        fun publicKey(): String {
            return inst.appConfig.publicKey
        }

        fun config(): AppConfig {
            return inst.appConfig
        }

        fun deviceId(): String {
            return inst.appConfig.deviceId
        }

    }

    fun fetchConfig(
        activity: Activity,
        config: StartConfig,
        openSDKCallback: (String?, ResultCode, String?) -> Unit
    ) {
        val appConfig = AppConfig(config.grantApp, config.channel, config.publicKey)

        // An empty url leaves whatever baseUrl the AppConfig constructor assigned.
        if (config.url.isNotEmpty()) {
            appConfig.baseUrl = config.url;
        }

        appConfig.language = LocaleUtil.getDefaultLocale()
        appConfig.deviceId = OpenSDKUtil.getDeviceId(activity)

        // The config is stored before the background task is queued, so the companion getters
        // already return it while the init request is still in flight.
        this.appConfig = appConfig

        // The request runs off the caller's thread. Both outcomes are posted to the main thread,
        // so the callback always runs there.
        ThreadExecutor.getInstance().execute {
            ApiClient().doGet("open/sdk/init", mapOf(), object : ConnectApi.Callback<InitConfig> {
                override fun onSuccess(t: InitConfig) {
                    // The init config is stored before the success callback is posted, so a caller
                    // reacting to INIT_SUCCESS can already read it.
                    InitConfigRepository.setInitConfig(t)
                    MainThreadImpl.getInstance().post {
                        // The first callback argument is an empty string in both the success and
                        // the failure path.
                        openSDKCallback("", ResultCode.INIT_SUCCESS, "init success")
                    }
                }

                override fun onFail(error: ApiError) {
                    MainThreadImpl.getInstance().post {
                        // NETWORK_ERROR is replaced with a localized string from the activity's
                        // resources. Every other error code passes the error's own message through
                        // unchanged.
                        val msg = when (error.errorCode) {
                            NetError.NETWORK_ERROR -> {
                                activity.getString(R.string.opensdk_network_timeout)
                            }
                            else -> {
                                error.errorMsg
                            }
                        }
                        openSDKCallback("", ResultCode.INIT_FAIL, msg)
                    }
                }
            }, InitHandler())
        }

    }

    fun login(
        activity: Activity,
        openSDKCallback: (OpenSDKUserInfo?, ResultCode, String?) -> Unit
    ) {
        opensdkLogin.login(activity, openSDKCallback)
    }

    fun pay(
        activity: Activity,
        orderInfo: OpenSDKOrderInfo,
        openSDKCallback: (OpenSDKPayInfo?, ResultCode, String?) -> Unit
    ) {
        opensdkPay.pay(activity, orderInfo, openSDKCallback)
    }

    fun userCenter(activity: Activity, roleInfo: GameRoleInfo) {
        // Nothing is returned. The role info travels under the key "role_info", and any receiver
        // of the broadcast must read that same key.
        Navigator.buildEvent()
            .context(activity)
            .pageId(UIPageType.USER_CENTER)
            .withAny("role_info", roleInfo)
            .broadcast()
    }
}
