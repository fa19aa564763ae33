package com.fenmetix.opensdk.phone.presenter

interface MobileCodeLoginPresenter {
    /**
     * Has the server send a code to the number.
     */
    fun requestCaptcha(mobile: String, countryCode: String, deviceId: String)

    /**
     * Signs in with the number and the code it got.
     */
    fun captchaLogin(mobile: String, countryCode: String, captcha: String, deviceId: String)
}
