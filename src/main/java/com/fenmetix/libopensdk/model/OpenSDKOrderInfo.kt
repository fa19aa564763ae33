/*
 * Parcelable order details with every field required; the amount stays a String, so no numeric
 * parsing happens here.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OpenSDKOrderInfo (
    val cpOrderId: String,
    val uid: String,
    val notifyUrl: String,
    val currency: String,
    val orderAmount: String,
    val productName: String,
    val productId: String,
): Parcelable
