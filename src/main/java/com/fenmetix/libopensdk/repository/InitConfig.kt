package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**游戏初始化配置*/
data class InitConfig(
    val status: String?,
    val country: List<Country>?,
    @SerializedName("error_msg")
    val errorMsg: String?,
    @SerializedName("init_map")
    val initMap: InitMap?
)
