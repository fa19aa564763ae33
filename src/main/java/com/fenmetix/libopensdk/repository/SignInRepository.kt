package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo

/**
 * The sign-in types of the init config, in the server's order; one entry per page.
 */
object SignInRepository {

    private val signIns = LinkedHashMap<UIPageType, SignInInfo>()

    @Synchronized
    fun save(info: SignInInfo) {
        signIns[info.pageId] = info
    }

    @Synchronized
    fun findAll(): List<SignInInfo> = signIns.values.toList()

    @Synchronized
    fun findAllKeys(): List<UIPageType> = signIns.keys.toList()
}
