package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse

/**
 * Binds an email to a signed-in user: a code sent to the address, then the bind with it.
 */
class BindEmailInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository
) : AbstractUserInteractor(executor, mainThread, responseRepository) {

    fun requestCaptcha(email: String, deviceId: String, callback: Interactor.Callback<Captcha>) {
        val data = mapOf<String, Any>("email" to email, "device_id" to deviceId)
        postCaptcha("open/captcha/email", data, callback)
    }

    /**
     * The answer keeps [pageId], the page the user signed in on before binding.
     */
    fun bindEmail(email: String, captcha: String, openId: String, token: String, deviceId: String, pageId: UIPageType?,
                  callback: Interactor.Callback<UserResponse>) {
        val data = mapOf<String, Any>("email" to email, "code" to captcha, "open_id" to openId, "token" to token, "device_id" to deviceId)
        postUser("open/bind/email", data, pageId, callback)
    }
}
