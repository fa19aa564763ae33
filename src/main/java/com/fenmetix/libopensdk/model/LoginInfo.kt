/*
 * Login result that Gson builds from snake_case JSON keys; only extra may be null or reassigned.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    @SerializedName("user_info")
    val userInfo: UserInfo,
    @SerializedName("open_info")
    val openInfo: OpenInfo,
    @SerializedName("extra")
    var extra: UserExtra?,
)
