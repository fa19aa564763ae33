/*
 * A Room entity row for one signed-in account, keyed by openId, which is also Parcelable so it can
 * travel inside Intents and Bundles. writeToParcel and CREATOR must handle the fields in the same
 * order. pageId is written as a presence flag followed by the enum name.
 */
package com.fenmetix.libopensdk.repository.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.fenmetix.libopensdk.constant.UIPageType

@Entity
data class User(@PrimaryKey val openId: String,
                @ColumnInfo(name = "user_id") val userId: String,
                @ColumnInfo(name = "user_token") val token: String,
                @ColumnInfo(name = "user_nick_name") val name: String?,
                @ColumnInfo(name = "page_id") val pageId: UIPageType?,
                @ColumnInfo(name = "update_time") val time: Long) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openId)
        parcel.writeString(userId)
        parcel.writeString(token)
        parcel.writeString(name)
        // The 1/0 flag tells createFromParcel whether an enum name follows; for example, pageId
        // QUICK writes 1 and then "QUICK", while null writes only 0.
        if (pageId != null) {
            parcel.writeInt(1)
            parcel.writeString(pageId.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel): User {
                // This reads the fields in exactly the order they were written. The `!!` on the
                // first three strings throws NullPointerException if any is absent, and valueOf
                // throws IllegalArgumentException for an unknown page name.
                return User(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        if (parcel.readInt() != 0) UIPageType.valueOf(parcel.readString()!!) else null,
                        parcel.readLong())
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }


}
