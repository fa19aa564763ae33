package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**协议和隐私政策*/
data class ContractConfig(
    /*用户协议开关*/
    val switch: String,
    @SerializedName("contract_url")
    val contractUrl: String,
    /*隐私政策*/
    @SerializedName("privacy_url")
    val privacyUrl: String
)
