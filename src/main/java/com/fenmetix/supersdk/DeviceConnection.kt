/*
 * Pairs a DeviceType status string with a device name.
 */
package com.fenmetix.supersdk

data class DeviceConnection(val type: String, val deviceId: String)
