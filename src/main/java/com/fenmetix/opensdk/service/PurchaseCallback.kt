package com.fenmetix.opensdk.service

import com.android.billingclient.api.Purchase

/**
 * Billing outcomes; failures and toasts carry a string resource id.
 */
interface PurchaseCallback {
    fun onCancel()

    fun onFail(strId: Int)

    fun onSuccess(orderId: String, purchase: Purchase)

    fun onShowToast(strId: Int)
}
