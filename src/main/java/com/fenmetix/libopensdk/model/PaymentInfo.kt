/*
 * PaymentInfo holds a payment's order details, with Gson key names set through SerializedName, and
 * is Parcelable so Payment can nest it. Every field is a nullable string, so nulls round-trip
 * through the Parcel.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaymentInfo(
    val uid: String?,
    val currency: String?,
    @SerializedName("id")
    val orderId: String?,
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("pay_status")
    val payStatus: String?,
    @SerializedName("payment_amount")
    val orderAmount: String?,
) : Parcelable {

    /**
     * The arguments map by position, so they must follow the writeToParcel order: uid, currency,
     * orderId, productId, payStatus, orderAmount.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Changing this order breaks the constructor above, which reads by position rather than by
     * name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(currency)
        parcel.writeString(orderId)
        parcel.writeString(productId)
        parcel.writeString(payStatus)
        parcel.writeString(orderAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, as Android's Parcelable machinery expects.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentInfo> {
            override fun createFromParcel(parcel: Parcel): PaymentInfo {
                return PaymentInfo(parcel)
            }

            override fun newArray(size: Int): Array<PaymentInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
