package com.fenmetix.libopensdk.repository

/**用户中心页面*/
data class UserCenterConfig(val url: String?)
