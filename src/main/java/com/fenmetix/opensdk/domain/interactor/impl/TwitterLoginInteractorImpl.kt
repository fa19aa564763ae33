/*
 * Makes a Twitter sign-in in two calls: login fetches a token from the server, and loginCheck
 * sends the oauth_token and oauth_verifier that the sign-in page returned. Both run on the
 * executor. login wraps its callback itself, because token answers don't pass through postUser.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.api.TwitterTokenHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.TwitterToken
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.ErrorUtil

/**
 * Twitter sign-in at the server: a token (the page to sign in on) first, then the check of what that page gave back.
 */
class TwitterLoginInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository
) : AbstractUserInteractor(executor, mainThread, responseRepository) {

    fun login(version: String, callback: Interactor.Callback<TwitterToken>) {
        // Wrapped once, outside the executor block, so that both outcomes reach the caller on the
        // main thread.
        val main = MainThreadCallback(mMainThread, callback)
        mThreadExecutor.execute {
            responseRepository.doPost("open/twitter/token", mapOf<String, Any>("platform_version" to version),
                TwitterLoginCallback(object : Interactor.Callback<TwitterToken> {
                    // The status check happens here, as CaptchaCallback and UserResponseCallback
                    // do it for their answers: only "ok" succeeds, and anything else fails with
                    // the server's message.
                    override fun success(t: TwitterToken) =
                        if ("ok" == t.status) main.success(t) else main.fail(ErrorUtil.responseError(t.errorMsg))

                    override fun fail(error: ApiError) = main.fail(error)
                }), TwitterTokenHandler())
        }
    }

    fun loginCheck(oauthToken: String, oauthVerifier: String, version: String, callback: Interactor.Callback<UserResponse>) {
        val data = mapOf<String, Any>("oauth_token" to oauthToken, "oauth_verifier" to oauthVerifier, "platform_version" to version)
        // TWITTER marks a successful answer with this page, as the other sign-ins do.
        postUser("open/login/twitter", data, UIPageType.TWITTER, callback)
    }
}
