package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.ErrorUtil

/**
 * Hands a result that arrived on a worker thread to [callback] on the main thread.
 */
class MainThreadCallback<T>(private val mainThread: MainThread, private val callback: Interactor.Callback<T>) :
    Interactor.Callback<T> {
    override fun success(t: T) = mainThread.post { callback.success(t) }

    override fun fail(error: ApiError) = mainThread.post { callback.fail(error) }
}

/**
 * A sign-in or bind answer: status "ok" is a success, marked with the page signed in on (which the stored account
 * keeps); any other status fails with the server's message.
 */
class UserResponseCallback(private val pageId: UIPageType?, private val callback: Interactor.Callback<UserResponse>) :
    ConnectApi.Callback<UserResponse> {
    override fun onSuccess(t: UserResponse) = if ("ok" == t.status) {
        t.pageId = pageId
        callback.success(t)
    } else {
        callback.fail(ErrorUtil.responseError(t.errorMsg))
    }

    override fun onFail(error: ApiError) = callback.fail(error)
}
