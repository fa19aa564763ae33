package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**游戏初始化的各项配置*/
data class InitMap(
    @SerializedName("contract")
    val contractConfig: ContractConfig?,
    @SerializedName("user_center")
    val userCenter: UserCenterConfig?,
    @SerializedName("sign_in")
    val signInConfig: SignInConfig?,
    @SerializedName("pay")
    val payConfig: PayConfig?
)

/**登录方式, e.g. "EmailCode", "Google"*/
data class SignInConfig(val types: List<String>?)

/**支付方式, e.g. "GooglePlay"*/
data class PayConfig(val platform: List<String>?)
