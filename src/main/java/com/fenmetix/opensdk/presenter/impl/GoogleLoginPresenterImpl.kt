/*
 * Runs a Google login. The view is first marked as waiting for the uid, then an interactor with
 * its own ApiClient performs the request, and its UserResponse or ApiError goes back to that view.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.domain.interactor.impl.GoogleLoginInteractorImpl
import com.fenmetix.opensdk.presenter.GoogleLoginPresenter

class GoogleLoginPresenterImpl(executor: Executor, mainThread: MainThread) : AbstractPresenter(executor, mainThread), GoogleLoginPresenter {

    /**
     * One interactor per presenter, sharing the presenter's executor and main thread.
     */
    private val googleLoginInteractor: GoogleLoginInteractorImpl = GoogleLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun login(uid: String, token: String, version: String, bridge: ILoginView) {
        // Signalled before the interactor call, so the waiting state precedes any result.
        bridge.onLoginWaiting(uid)
        googleLoginInteractor.login(uid, token, version, object : Interactor.Callback<UserResponse> {
            override fun success(user: UserResponse) = bridge.onLoginSuccess(user)
            override fun fail(error: ApiError) = bridge.onLoginFail(error)
        })
    }

}
