package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.constant.ApiType

/**
 * 各个支付类型的显示信息
 * apiId:支付类型
 * name：名称
 * icon：图标
 */
data class PayTypeInfo(
    val apiId: ApiType,
    val name: Int,
    val icon: Int
)
