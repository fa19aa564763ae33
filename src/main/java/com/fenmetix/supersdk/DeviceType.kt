/*
 * Status strings for device connection changes, stored in DeviceConnection.type.
 */
package com.fenmetix.supersdk

enum class DeviceType(val status: String) {
    ADD("deviceAdd"),
    REMOVED("deviceRemoved"),
    CHANGED("deviceChanged")
}
