package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.util.ErrorUtil

/**
 * A code request's answer: status "ok" is a success (with the wait before the next request), any other status fails
 * with the server's message.
 */
class CaptchaCallback(private val callback: Interactor.Callback<Captcha>) : ConnectApi.Callback<Captcha> {
    override fun onSuccess(t: Captcha) =
        if ("ok" == t.status) callback.success(t) else callback.fail(ErrorUtil.responseError(t.errorMsg))

    override fun onFail(error: ApiError) = callback.fail(error)
}
