/*
 * Holds an API error's status, NetError code and message, parcelled by hand. writeToParcel and
 * Creator must handle the same fields in the same order.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable
import com.fenmetix.libopensdk.architecture.network.NetError

data class ApiError(
    val status: String?,
    val errorCode: NetError?,
    val errorMsg: String?
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        // A flag marks whether an error code follows
        if (errorCode != null) {
            parcel.writeInt(1)
            // The code travels as its enum name; valueOf on the reading side throws if that name
            // is no longer a NetError constant.
            parcel.writeString(errorCode.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(errorMsg)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ApiError> {
        override fun createFromParcel(parcel: Parcel): ApiError {
            return ApiError(
                parcel.readString(),
                if (parcel.readInt() != 0) NetError.valueOf(parcel.readString()!!) else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ApiError?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiError> = Creator()
    }
}
