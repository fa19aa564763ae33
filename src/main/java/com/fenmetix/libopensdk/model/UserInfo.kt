package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

/**用户信息*/
data class UserInfo(
    val email:String?,
    /*手机*/
    val mobile:String?,
    @SerializedName("user_id")
    val userId:String
)
