package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.UIPageType

/**
 * Null maps to null both ways; pages are stored as actionCode.
 */
class Converters {
    fun fromIntToUIPage(value: Int?): UIPageType? {
        return value?.let { UIPageType.valueOf(it) }
    }

    fun uiPageToInt(id: UIPageType?): Int? {
        return id?.actionCode
    }
}
