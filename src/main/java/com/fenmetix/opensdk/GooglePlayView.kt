package com.fenmetix.opensdk

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Payment

/**
 * Final outcome of a Google Play payment.
 */
interface GooglePlayView {
    fun onPaySuccess(item: Payment)

    fun onPayFail(apiError: ApiError)
}
