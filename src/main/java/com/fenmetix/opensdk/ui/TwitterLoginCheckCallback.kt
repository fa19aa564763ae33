package com.fenmetix.opensdk.ui

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse

/**
 * Outcome of checking a Twitter sign-in with the server.
 */
interface TwitterLoginCheckCallback {
    fun onSuccess(body: UserResponse?)

    fun onFail(error: ApiError)
}
