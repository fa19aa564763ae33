/*
 * Serializes string maps or object maps to JSON text, using a new Gson for each call.
 */
package com.fenmetix.libopensdk.util

import com.google.gson.Gson

object JSONUtil {

    @JvmStatic
    fun objMapToJsonStr(map: Map<String, Any?>): String = Gson().toJson(map)

    @JvmStatic
    fun mapToJsonStr(map: Map<String, String>): String = Gson().toJson(map)
}
