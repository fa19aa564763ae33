/*
 * Drives the email bind page. requestCaptcha has the server mail a code, and bindEmail binds the
 * address to the account from an earlier sign-in answer. Both go through one
 * BindEmailInteractorImpl, which runs them on the executor and delivers answers on the main
 * thread, so every view call here happens there. A failure in either step reaches the view as
 * bindFail.
 */
package com.fenmetix.opensdk.bind.presenter.impl

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.opensdk.bind.presenter.EmailCodeLoginPresenter
import com.fenmetix.opensdk.bind.ui.LoginView
import com.fenmetix.opensdk.domain.interactor.impl.BindEmailInteractorImpl

class LoginPresenterImpl(executor: Executor, mainThread: MainThread, private val view: LoginView) :
    AbstractPresenter(executor, mainThread), EmailCodeLoginPresenter {

    private val interactor = BindEmailInteractorImpl(executor, mainThread, ApiClient())

    override fun requestCaptcha(email: String) {
        interactor.requestCaptcha(email, OpenSDKInst.deviceId(), object : Interactor.Callback<Captcha> {
            // The server gives the wait in seconds, the countdown runs in milliseconds.
            override fun success(t: Captcha) = view.captchaDuration(t.interval * 1000)

            // A failed code request resets the code control and is reported through the same
            // bindFail as a failed bind.
            override fun fail(error: ApiError) {
                view.resetCaptcha()
                view.bindFail(error)
            }
        })
    }

    override fun bindEmail(email: String, captcha: String, deviceId: String, info: UserResponse?) {
        val openInfo = info?.user?.openInfo
        // Without the earlier sign-in's open id and token there is nothing to bind to, so the
        // default error is reported and no request is made; progress was not shown yet, so none is
        // hidden.
        if (openInfo == null) {
            view.bindFail(ErrorUtil.defaultError())
            return
        }
        view.showProgress()
        // info.pageId is passed on so that the bound user keeps the page it first signed in on.
        interactor.bindEmail(email, captcha, openInfo.openId, openInfo.token, deviceId, info.pageId,
            object : Interactor.Callback<UserResponse> {
                override fun success(t: UserResponse) {
                    view.hideProgress()
                    view.bindSuccess(t)
                }

                override fun fail(error: ApiError) {
                    view.hideProgress()
                    view.bindFail(error)
                }
            })
    }
}
