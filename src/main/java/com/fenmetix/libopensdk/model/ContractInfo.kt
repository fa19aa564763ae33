/*
 * Gson model of a terms reply: the considerations and privacy policy messages become user and
 * privacy.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

data class ContractInfo(
    val status: String,
    @SerializedName("considerations_message")
    val user: String?,
    @SerializedName("privacypolicy_message")
    val privacy: String?,
    @SerializedName("error_msg")
    val errorMsg: String?
)
