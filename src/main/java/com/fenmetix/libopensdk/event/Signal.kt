/*
 * Collects string and object entries in a mutable builder, then posts them as one Signal on the
 * shared bus. The with-methods chain through apply, and broadcast is the step that sends.
 */
package com.fenmetix.libopensdk.event

import com.fenmetix.libopensdk.bus.BusProvider

open class Signal(val strMap: Map<String, String>?, val objMap: Map<String, Any>?) {

    data class Builder(
        var strMap: MutableMap<String, String> = mutableMapOf(),
        var objMap: MutableMap<String, Any> = mutableMapOf()
    ) {
        fun withStr(key: String, value: String) = apply {
            this.strMap[key] = value
        }

        /**
         * putAll replaces the value of any key already present.
         */
        fun withStrMap(map: Map<String, String>) = apply {
            this.strMap.putAll(map)
        }

        fun withAny(key: String, value: Any) = apply {
            this.objMap[key] = value
        }

        fun withAnyMap(map: Map<String, Any>) = apply {
            this.objMap.putAll(map)
        }

        fun broadcast() {
            // The Signal gets this builder's own maps, not copies.
            BusProvider.getInstance().post(Signal(strMap, objMap))
        }
    }

}
