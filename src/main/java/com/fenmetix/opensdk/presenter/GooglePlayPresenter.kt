package com.fenmetix.opensdk.presenter

import android.content.Context
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo

interface GooglePlayPresenter {
    /**
     * Creates the order at the server, then pays it through billing.
     */
    fun createOrder(context: Context, order: OpenSDKOrderInfo)

    /**
     * Has the server check a consumed purchase of the order.
     */
    fun checkOrder(orderId: String, purchase: Purchase, version: String)
}
