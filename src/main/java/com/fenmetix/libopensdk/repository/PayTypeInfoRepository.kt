package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.model.PayTypeInfo

/**
 * The pay types of the init config, in the server's order; one entry per type.
 */
object PayTypeInfoRepository {

    private val payTypes = LinkedHashMap<ApiType, PayTypeInfo>()

    @Synchronized
    fun save(info: PayTypeInfo) {
        payTypes[info.apiId] = info
    }

    @Synchronized
    fun findAll(): List<PayTypeInfo> = payTypes.values.toList()
}
