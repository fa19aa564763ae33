package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.api.CaptchaHandler
import com.fenmetix.libopensdk.api.UserHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse

/**
 * Base of the sign-in and bind interactors: each request is posted on the executor and its answer reaches the
 * callback on the main thread.
 */
abstract class AbstractUserInteractor(
    executor: Executor,
    mainThread: MainThread,
    protected val responseRepository: ResponseRepository
) : AbstractInteractor(executor, mainThread) {

    /** A code sent to an address or number. */
    protected fun postCaptcha(path: String, data: Map<String, Any>, callback: Interactor.Callback<Captcha>) {
        mThreadExecutor.execute {
            responseRepository.doPost(path, data, CaptchaCallback(MainThreadCallback(mMainThread, callback)), CaptchaHandler())
        }
    }

    /** A sign-in or bind; the user it answers is marked with [pageId]. */
    protected fun postUser(path: String, data: Map<String, Any>, pageId: UIPageType?, callback: Interactor.Callback<UserResponse>) {
        mThreadExecutor.execute {
            responseRepository.doPost(path, data, UserResponseCallback(pageId, MainThreadCallback(mMainThread, callback)), UserHandler())
        }
    }

    override fun run() {
    }
}
