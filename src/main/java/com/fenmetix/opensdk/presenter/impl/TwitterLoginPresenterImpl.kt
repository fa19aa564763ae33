/*
 * Runs Twitter sign-in in two steps through one interactor. requestToken shows progress, asks the
 * interactor for a token, hides progress on either outcome, and hands the token to the view or the
 * error to the bridge. loginCheck then passes the oauth token and verifier to the interactor and
 * relays the user result or error to the caller's callback, without showing any progress. The
 * interactor is built once per presenter with a fresh ApiClient and shares the presenter's
 * executor and main thread.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.TwitterToken
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.domain.interactor.impl.TwitterLoginInteractorImpl
import com.fenmetix.opensdk.presenter.TwitterLoginPresenter
import com.fenmetix.opensdk.ui.TwitterLoginCheckCallback
import com.fenmetix.opensdk.ui.TwitterView

class TwitterLoginPresenterImpl(
    executor: Executor,
    mainThread: MainThread
): AbstractPresenter(executor, mainThread), TwitterLoginPresenter {

    /**
     * Created eagerly with its own ApiClient, so both methods of one presenter share this
     * instance.
     */
    private val twitterLoginInteractor: TwitterLoginInteractorImpl = TwitterLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun requestToken(version: String, bridge: FragmentBridge, twitterView: TwitterView) {
        // Progress shown here is hidden in both callbacks below; a new outcome path must hide it
        // as well, or the indicator stays visible.
        bridge.showProgress()
        twitterLoginInteractor.login(version, object: Interactor.Callback<TwitterToken> {

            override fun success(data: TwitterToken) {
                bridge.hideProgress()
                twitterView.onToken(data)
            }

            override fun fail(error: ApiError) {
                bridge.hideProgress()
                bridge.onLoginFail(error)
            }
        })
    }

    override fun loginCheck(oauthToken: String, oauthVerifier: String, version: String, callback: TwitterLoginCheckCallback) {
        twitterLoginInteractor.loginCheck(oauthToken, oauthVerifier, version, object: Interactor.Callback<UserResponse> {

            // The user response can be null and is forwarded as it is, so the callback has to
            // accept null.
            override fun success(t: UserResponse?) {
                callback.onSuccess(t)
            }

            override fun fail(error: ApiError) {
                callback.onFail(error)
            }
        })
    }
}
