/*
 * Drives the mobile code sign-in page over MobileCodeLoginInteractorImpl, which runs both requests
 * on the executor and answers on the main thread. requestCaptcha feeds the view's countdown, and
 * captchaLogin wraps the sign-in in a progress display and reports either the signed-in user or
 * the error.
 */
package com.fenmetix.opensdk.phone.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.domain.interactor.impl.MobileCodeLoginInteractorImpl
import com.fenmetix.opensdk.phone.presenter.MobileCodeLoginPresenter
import com.fenmetix.opensdk.phone.ui.fragment.LoginView

class LoginPresenterImpl(executor: Executor, mainThread: MainThread, private val view: LoginView) :
    AbstractPresenter(executor, mainThread), MobileCodeLoginPresenter {

    private val interactor = MobileCodeLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun requestCaptcha(mobile: String, countryCode: String, deviceId: String) {
        // Unlike captchaLogin, this shows and hides no progress.
        interactor.requestCaptcha(mobile, countryCode, deviceId, object : Interactor.Callback<Captcha> {
            // The server gives the wait in seconds, the countdown runs in milliseconds.
            override fun success(t: Captcha) = view.captchaDuration(t.interval * 1000)

            // A failed request resets the code control so that another code can be asked for, then
            // shows the error.
            override fun fail(error: ApiError) {
                view.resetCaptcha()
                view.showMsg(error)
            }
        })
    }

    override fun captchaLogin(mobile: String, countryCode: String, captcha: String, deviceId: String) {
        // Progress is hidden on both outcomes before the view is told; an answer whose status
        // isn't "ok" arrives at fail with the server's message.
        view.showProgress()
        interactor.login(mobile, countryCode, captcha, deviceId, object : Interactor.Callback<UserResponse> {
            override fun success(t: UserResponse) {
                view.hideProgress()
                view.onLoginSuccess(t)
            }

            override fun fail(error: ApiError) {
                view.hideProgress()
                view.onLoginFail(error)
            }
        })
    }
}
