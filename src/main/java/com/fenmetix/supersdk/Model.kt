/*
 * Builds JSON text for motion and connection records by passing a map to JSONUtil.mapToJsonStr.
 * Each float is converted with toString first, so it goes in as text.
 */
package com.fenmetix.supersdk

import com.fenmetix.libsupersdk.util.JSONUtil

fun MotionResult.toJsonStr(): String {
    return JSONUtil.mapToJsonStr(
        mapOf(
            "type" to this.type,
            "deviceId" to this.deviceId,
            "key" to this.key,
            "x" to this.x.toString(),
            "y" to this.y.toString(),
            "value" to this.value.toString()
        )
    )
}

fun DeviceConnection.toJsonStr(): String {
    return JSONUtil.mapToJsonStr(
        mapOf(
            "type" to this.type,
            "deviceId" to this.deviceId
        )
    )
}
