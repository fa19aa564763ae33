package com.fenmetix.libopensdk.api

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Parses the answer into [clazz]; a body that is not such JSON gives null.
 */
open class GsonHandler<T>(private val clazz: Class<T>) : ApiHandler {
    override fun handle(json: String): Any? {
        return try {
            Gson().fromJson(json, clazz)
        } catch (e: JsonParseException) {
            null
        }
    }
}
