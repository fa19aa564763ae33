package com.fenmetix.libopensdk.util

import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.model.ApiError

/**
 * The errors that the SDK makes itself.
 */
object ErrorUtil {

    /**
     * No usable answer from the server.
     */
    fun defaultError() = ApiError("fail", NetError.NETWORK_ERROR, "network error")

    /**
     * The server (or a sign-in/pay service) answered with msg.
     */
    fun responseError(msg: String?) = ApiError("fail", NetError.RESPONSE_ERROR, msg)
}
