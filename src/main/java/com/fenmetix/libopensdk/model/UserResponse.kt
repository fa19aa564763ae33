package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName
import com.fenmetix.libopensdk.constant.UIPageType

/**用户请求结果*/
data class UserResponse(
    /*请求状态*/
    val status: String,
    @SerializedName("error_msg")
    val errorMsg: String?,
    /*是否实名制*/
    @SerializedName("is_real")
    val isRealName: Boolean?,
    @SerializedName("is_mobile")
    val isMobile: Boolean?,
    /*true 已是访客*/
    @SerializedName("is_visitor")
    val isVisitor: Boolean?,
    /*是否需要填写手机号*/
    @SerializedName("need_mobile")
    val needMobile: Int?,
    /*是否需要填写实名信息*/
    @SerializedName("need_real")
    val needRealName: Int?,

    val user: LoginInfo?,
    /*需要跳转到的页面*/
    var pageId: UIPageType? = null,
    /*是否要绑定账号*/
    @SerializedName("need_bind")
    var needBind: Int,
)
