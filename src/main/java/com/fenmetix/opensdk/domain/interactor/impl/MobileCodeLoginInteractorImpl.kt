/*
 * Two-step mobile sign-in: requestCaptcha posts the number and country code to get a code sent,
 * and login posts them again together with that code. Both run on the executor through the base
 * class and answer on the main thread.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.UserResponse

/**
 * Mobile-code sign-in at the server: a code sent to the number, then sign-in with it.
 */
class MobileCodeLoginInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository
) : AbstractUserInteractor(executor, mainThread, responseRepository) {

    fun requestCaptcha(mobile: String, countryCode: String, deviceId: String, callback: Interactor.Callback<Captcha>) {
        val data = mapOf<String, Any>("mobile" to mobile, "country_code" to countryCode, "device_id" to deviceId)
        // The Captcha answer carries the wait in seconds before another code may be asked for; a
        // status other than "ok" becomes a failure with the server's message.
        postCaptcha("open/captcha/mobile", data, callback)
    }

    fun login(mobile: String, countryCode: String, captcha: String, deviceId: String, callback: Interactor.Callback<UserResponse>) {
        val data = mapOf<String, Any>("mobile" to mobile, "country_code" to countryCode, "code" to captcha, "device_id" to deviceId)
        // The same number and country code travel with the code, and MOBILE_CODE marks a
        // successful answer with this page.
        postUser("open/login/mobile", data, UIPageType.MOBILE_CODE, callback)
    }
}
