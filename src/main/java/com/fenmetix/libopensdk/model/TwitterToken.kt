/*
 * TwitterToken is a Gson target; token and errorMsg may be null.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

data class TwitterToken(
    val status:String,
    val token: String?,
    @SerializedName("error_msg")
    val errorMsg: String?
) {
}
