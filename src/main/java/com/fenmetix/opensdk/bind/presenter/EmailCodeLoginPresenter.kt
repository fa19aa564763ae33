package com.fenmetix.opensdk.bind.presenter

import com.fenmetix.libopensdk.model.UserResponse

interface EmailCodeLoginPresenter {
    /**
     * Has the server mail a code to the address to bind.
     */
    fun requestCaptcha(email: String)

    /**
     * Binds the address to the user of [info], the sign-in answer that asked for the bind.
     */
    fun bindEmail(email: String, captcha: String, deviceId: String, info: UserResponse?)
}
