/*
 * Values written to the "type" field of controller key-event maps.
 */
package com.fenmetix.supersdk

enum class GameControllerEventType(val type: String) {
    MOTION("deviceMotion"), KEY("deviceKey")
}
