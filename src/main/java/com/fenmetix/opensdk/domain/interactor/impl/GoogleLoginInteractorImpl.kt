package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.api.UserHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.UserResponse

/**
 * Signs in at the server with a Google account id and its ID token.
 */
class GoogleLoginInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    private val responseRepository: ResponseRepository
) : AbstractInteractor(executor, mainThread) {

    fun login(uid: String, token: String, version: String, callback: Interactor.Callback<UserResponse>) {
        val data = mapOf<String, Any>("uid" to uid, "token" to token, "platform_version" to version)
        mThreadExecutor.execute {
            responseRepository.doPost("open/login/google", data,
                UserResponseCallback(UIPageType.GOOGLE, MainThreadCallback(mMainThread, callback)), UserHandler())
        }
    }

    override fun run() {
    }
}
