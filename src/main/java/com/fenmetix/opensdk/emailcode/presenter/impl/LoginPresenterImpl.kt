/*
 * Runs email code sign-in without an interactor: each call builds its own callback chain and posts
 * it through the private post helper. Answers pass from the outside in. CaptchaCallback or
 * UserResponseCallback turns a status other than "ok" into a failure, MainThreadCallback moves the
 * result to the main thread, and the innermost callback updates the view. Progress is shown before
 * each request and hidden on both outcomes.
 */
package com.fenmetix.opensdk.emailcode.presenter.impl

import com.fenmetix.libopensdk.api.ApiHandler
import com.fenmetix.libopensdk.api.CaptchaHandler
import com.fenmetix.libopensdk.api.UserHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.domain.interactor.impl.CaptchaCallback
import com.fenmetix.opensdk.domain.interactor.impl.MainThreadCallback
import com.fenmetix.opensdk.domain.interactor.impl.UserResponseCallback
import com.fenmetix.opensdk.emailcode.presenter.EmailCodeLoginPresenter
import com.fenmetix.opensdk.emailcode.ui.LoginView

/**
 * Requests run on the executor; the view hears the answers on the main thread.
 */
class LoginPresenterImpl(executor: Executor, mainThread: MainThread, private val view: LoginView) :
    AbstractPresenter(executor, mainThread), EmailCodeLoginPresenter {

    override fun requestCaptcha(email: String, deviceId: String) {
        view.showProgress()
        // The order of the chain matters: the status check runs first on the worker thread, and
        // only its outcome is posted to the main thread. A 60-second wait becomes a 60000 ms
        // countdown.
        post("open/captcha/email", mapOf("email" to email, "device_id" to deviceId), CaptchaHandler(),
            CaptchaCallback(MainThreadCallback(mMainThread, object : Interactor.Callback<Captcha> {
                override fun success(t: Captcha) {
                    view.hideProgress()
                    // The server gives the wait in seconds.
                    view.captchaDuration(t.interval * 1000)
                }

                // The message is shown first, and then the code request is enabled again.
                override fun fail(error: ApiError) {
                    view.hideProgress()
                    view.showMsg(error)
                    view.resetCaptcha()
                }
            })))
    }

    override fun captchaLogin(email: String, captcha: String, deviceId: String) {
        view.showProgress()
        // EMAIL_CODE marks the successful user with this page before the view sees it.
        post("open/login/email", mapOf("email" to email, "code" to captcha, "device_id" to deviceId), UserHandler(),
            UserResponseCallback(UIPageType.EMAIL_CODE, MainThreadCallback(mMainThread, object : Interactor.Callback<UserResponse> {
                override fun success(t: UserResponse) {
                    view.hideProgress()
                    view.onLoginSuccess(t)
                }

                override fun fail(error: ApiError) {
                    view.hideProgress()
                    view.onLoginFail(error)
                }
            })))
    }

    /**
     * Each request gets a fresh ApiClient and is handed to mExecutor; the answer comes back only
     * through the callback, never as a return value.
     */
    private fun <T> post(apiCode: String, params: Map<String, Any>, handler: ApiHandler, callback: ConnectApi.Callback<T>) {
        mExecutor.execute { ApiClient().doPost(apiCode, params, callback, handler) }
    }
}
