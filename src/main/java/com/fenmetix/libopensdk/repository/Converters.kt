/*
 * Room converts a UIPageType to its actionCode Int and back; a null value stays null either way.
 */
package com.fenmetix.libopensdk.repository

import androidx.room.TypeConverter
import com.fenmetix.libopensdk.constant.UIPageType

class Converters {
    @TypeConverter
    fun fromIntToUIPage(value: Int?): UIPageType? {
        return value?.let { UIPageType.valueOf(it) }
    }

    @TypeConverter
    fun uiPageToInt(page: UIPageType?): Int? {
        return page?.actionCode
    }
}
