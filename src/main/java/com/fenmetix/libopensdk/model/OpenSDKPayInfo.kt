/*
 * Payment result whose order id, amount and product id may each be null.
 */
package com.fenmetix.libopensdk.model

data class OpenSDKPayInfo(
    val orderId: String?,
    val orderAmount: String?,
    val productId: String?
)
