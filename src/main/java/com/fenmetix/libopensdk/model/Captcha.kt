/*
 * Gson model of a captcha reply, with error_msg mapped to errorMsg.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

data class Captcha(
    val status: String,
    val interval: Long,
    @SerializedName("error_msg")
    val errorMsg: String?
)
