/*
 * Payment wraps a payment result whose JSON keys are mapped by Gson's SerializedName annotations,
 * and makes it Parcelable so it can travel between Android components. The Parcel constructor must
 * read values in exactly the order writeToParcel writes them. That order is status, the extra map,
 * errorMsg, then the optional nested PaymentInfo.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Payment(
    val status: String,
    val extra: Map<String, String> = mapOf(),
    @SerializedName("error_msg")
    val errorMsg: String?,
    @SerializedName("payment")
    val paymentInfo: PaymentInfo?,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        LinkedHashMap<String, String>().apply {
            // Reads the count written first, then that many key/value pairs, so an empty map
            // round-trips as a single 0; a null key or value throws on !!.
            repeat(parcel.readInt()) {
                put(parcel.readString()!!, parcel.readString()!!)
            }
        },
        parcel.readString(),
        if (parcel.readInt() != 0) PaymentInfo.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeInt(extra.size)
        extra.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
        parcel.writeString(errorMsg)
        // A 0/1 marker precedes the nested object so the reader knows whether PaymentInfo fields
        // follow; a null paymentInfo writes only the 0.
        if (paymentInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            paymentInfo.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Payment> {
            override fun createFromParcel(parcel: Parcel): Payment {
                return Payment(parcel)
            }

            override fun newArray(size: Int): Array<Payment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
