/*
 * Receives a Facebook login result: the user response on success, or a message on failure.
 */
package com.fenmetix.opensdk.ui

import com.fenmetix.libopensdk.model.UserResponse

interface FacebookView {
    fun loginSuccess(userResponse: UserResponse)

    fun loginFail(msg: String)
}
