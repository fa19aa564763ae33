/*
 * Sends the Facebook id, access token and platform version to open/login/facebook through
 * postUser, which runs the post on the executor and answers on the main thread.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.UserResponse

/**
 * Signs in at the server with a Facebook user id and its access token.
 */
class FacebookLoginInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository
) : AbstractUserInteractor(executor, mainThread, responseRepository) {

    fun login(uid: String, token: String, version: String, callback: Interactor.Callback<UserResponse>) {
        val data = mapOf<String, Any>("uid" to uid, "token" to token, "platform_version" to version)
        // FACEBOOK marks a successful answer with this page; an answer whose status isn't "ok"
        // fails with the server's message.
        postUser("open/login/facebook", data, UIPageType.FACEBOOK, callback)
    }
}
