/*
 * Holds one key event's type, device, key, action and optional value.
 */
package com.fenmetix.supersdk

data class KeyResult(
    val type: GameControllerEventType,
    val deviceId: String,
    val key: String,
    val action: String,
    val value: Float = 0f
)
