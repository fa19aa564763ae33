package com.fenmetix.opensdk.emailcode.presenter.impl

import com.fenmetix.libopensdk.api.ApiHandler
import com.fenmetix.libopensdk.api.CaptchaHandler
import com.fenmetix.libopensdk.api.UserHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.opensdk.emailcode.presenter.EmailCodeLoginPresenter
import com.fenmetix.opensdk.emailcode.ui.LoginView

/**
 * Requests run on the executor; the view hears the answers on the main thread.
 */
class LoginPresenterImpl(executor: Executor, mainThread: MainThread, private val view: LoginView) :
    AbstractPresenter(executor, mainThread), EmailCodeLoginPresenter {

    override fun requestCaptcha(email: String, deviceId: String) {
        view.showProgress()
        post("open/captcha/email", mapOf("email" to email, "device_id" to deviceId), CaptchaHandler(),
            object : ConnectApi.Callback<Captcha> {
                override fun onSuccess(captcha: Captcha) {
                    view.hideProgress()
                    if ("ok" == captcha.status) {
                        // The server gives the wait in seconds.
                        view.captchaDuration(captcha.interval * 1000)
                    } else {
                        onFail(ErrorUtil.responseError(captcha.errorMsg))
                    }
                }

                override fun onFail(error: ApiError) {
                    view.hideProgress()
                    view.showMsg(error)
                    view.resetCaptcha()
                }
            })
    }

    override fun captchaLogin(email: String, captcha: String, deviceId: String) {
        view.showProgress()
        post("open/login/email", mapOf("email" to email, "code" to captcha, "device_id" to deviceId), UserHandler(),
            object : ConnectApi.Callback<UserResponse> {
                override fun onSuccess(response: UserResponse) {
                    view.hideProgress()
                    if ("ok" == response.status) {
                        response.pageId = UIPageType.EMAIL_CODE
                        view.onLoginSuccess(response)
                    } else {
                        view.onLoginFail(ErrorUtil.responseError(response.errorMsg))
                    }
                }

                override fun onFail(error: ApiError) {
                    view.hideProgress()
                    view.onLoginFail(error)
                }
            })
    }

    private fun <T> post(apiCode: String, params: Map<String, Any>, handler: ApiHandler, callback: ConnectApi.Callback<T>) {
        mExecutor.execute {
            ApiClient().doPost(apiCode, params, object : ConnectApi.Callback<T> {
                override fun onSuccess(t: T) = mMainThread.post { callback.onSuccess(t) }

                override fun onFail(error: ApiError) = mMainThread.post { callback.onFail(error) }
            }, handler)
        }
    }
}
