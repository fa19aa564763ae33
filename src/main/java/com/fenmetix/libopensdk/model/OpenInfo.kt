/*
 * Token plus open id, which Gson reads from the JSON key open_id.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

data class OpenInfo(
    val token: String,
    @SerializedName("open_id")
    val openId: String
)
