package com.fenmetix.opensdk.emailcode.presenter

/**
 * Email captcha sign-in.
 */
interface EmailCodeLoginPresenter {

    /**
     * Asks the server to mail a captcha to email.
     */
    fun requestCaptcha(email: String, deviceId: String)

    /**
     * Signs in with the captcha that was mailed to email.
     */
    fun captchaLogin(email: String, captcha: String, deviceId: String)
}
