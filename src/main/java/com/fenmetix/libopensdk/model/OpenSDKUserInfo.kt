/*
 * Non-null open id and token pair, holding the same values as OpenInfo but without Gson key
 * mapping.
 */
package com.fenmetix.libopensdk.model

data class OpenSDKUserInfo(
    val openId: String,
    val token: String
)
