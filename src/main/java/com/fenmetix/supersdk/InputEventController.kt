/*
 * Turns Android controller input into plain results. Joystick move batches become MotionResult
 * lists through Joystick, key events become string maps, and device add or remove notices become
 * DeviceConnection values. D-pad and L2/R2 keys are reported as motion-type maps carrying axis or
 * trigger values. Every other mapped key becomes a key-type map with its action.
 */
package com.fenmetix.supersdk

import android.view.InputDevice
import android.view.MotionEvent

import com.fenmetix.libsupersdk.event.DispatchGenericMotionEvent
import com.fenmetix.libsupersdk.event.DispatchKeyEvent
import com.fenmetix.libsupersdk.event.InputDeviceEvent
import com.fenmetix.libsupersdk.util.LogUtil

class InputEventController {
    private val dpad = Dpad()
    private val joystick = Joystick()

    /**
     * Returns an empty list unless the source has the full joystick flag and the action is
     * ACTION_MOVE.
     */
    fun onGenericMotionEvent(dispatchEvent: DispatchGenericMotionEvent): List<MotionResult> {
        val event = dispatchEvent.motionEvent
        // Check that the event came from a game controller

        if (event.source and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK &&
            event.action == MotionEvent.ACTION_MOVE
        ) {
            // Process the movements starting from the
            // earliest historical position in the batch
            val results: MutableList<MotionResult> = ArrayList()
            // Historical samples are processed oldest first, then the current one, so results stay
            // in time order. With historySize 3 the indices are 0, 1, 2 and then -1, which makes
            // four processJoystickInput calls.
            for (i in 0 until event.historySize) {
                // Process the event at historical position i

                results.addAll(joystick.processJoystickInput(event, i))
            }

            // Process the current movement sample in the batch (position -1)
            results.addAll(joystick.processJoystickInput(event, -1))

            return results.toList()
        }

        return emptyList()
    }

    /**
     * Returns null when either the key code or the action is missing from KeyCodeMap, so unmapped
     * keys are dropped.
     */
    fun onDispatchKeyEvent(dispatchEvent: DispatchKeyEvent): Map<String, String>? {
        val keyEvent = dispatchEvent.keyEvent

        // Only the mapped action "DOWN" counts as a press below; any other mapped action is
        // reported as a release with zero values.
        val action = KeyCodeMap.actionMap[keyEvent.action]
        val key = KeyCodeMap.keyCodeMap[keyEvent.keyCode]

        if (key == null || action == null) {
            return null
        } else {
            when (key) {
                "DPAD_UP",
                "DPAD_DOWN",
                "DPAD_LEFT",
                "DPAD_RIGHT" -> {
                    // Pressing up gives x 0.0 and y 1.0, down gives y -1.0, left gives x -1.0 and
                    // right gives x 1.0; a release gives 0.0, 0.0.
                    val axisValue = when (key) {
                        "DPAD_UP" -> {
                            Pair("0.0", if (action == "DOWN") "1.0" else "0.0")
                        }
                        "DPAD_DOWN" -> {
                            Pair("0.0", if (action == "DOWN") "-1.0" else "0.0")
                        }
                        "DPAD_LEFT" -> {
                            Pair(if (action == "DOWN") "-1.0" else "0.0", "0.0")
                        }
                        "DPAD_RIGHT" -> {
                            Pair(if (action == "DOWN") "1.0" else "0.0", "0.0")
                        }
                        else -> {
                            Pair("0.0", "0.0")
                        }
                    }

                    // All four directions share key "DPAD", and "value" is always "0.0", so the
                    // receiver reads direction only from x and y.
                    return mapOf(
                        "type" to GameControllerEventType.MOTION.type,
                        "deviceId" to keyEvent.device.name,
                        "key" to "DPAD",
                        "x" to axisValue.first,
                        "y" to axisValue.second,
                        "value" to "0.0"
                    )
                }
                "BUTTON_L2" -> {
                    // L2 is reported as left trigger value 1.0 while pressed and 0.0 otherwise,
                    // with both axes at zero; R2 below does the same as the right trigger.
                    return mapOf(
                        "type" to GameControllerEventType.MOTION.type,
                        "deviceId" to keyEvent.device.name,
                        "key" to "TRIGGER_L",
                        "x" to "0.0",
                        "y" to "0.0",
                        "value" to (if (action == "DOWN") "1.0" else "0.0")
                    )
                }
                "BUTTON_R2" -> {
                    return mapOf(
                        "type" to GameControllerEventType.MOTION.type,
                        "deviceId" to keyEvent.device.name,
                        "key" to "TRIGGER_R",
                        "x" to "0.0",
                        "y" to "0.0",
                        "value" to (if (action == "DOWN") "1.0" else "0.0")
                    )
                }
            }

            // Every other mapped key, buttons included, lands here with its action string instead
            // of axis values.
            return mapOf(
                "type" to GameControllerEventType.KEY.type,
                "deviceId" to keyEvent.device.name,
                "key" to key,
                "action" to action
            )
        }
    }

    fun onInputDeviceEvent(
        deviceName: String,
        status: InputDeviceEvent.InputDeviceStatus,
    ): DeviceConnection? {
        // Every status is logged, including ones that then return null.
        LogUtil.d("inputDevice: $deviceName; status: $status")

        // Only ADD and REMOVE produce a connection; DeviceType.CHANGED is never produced here, and
        // any other status returns null.
        return when (status) {
            InputDeviceEvent.InputDeviceStatus.ADD -> {
                DeviceConnection(DeviceType.ADD.status, deviceName)
            }
            InputDeviceEvent.InputDeviceStatus.REMOVE -> {
                DeviceConnection(DeviceType.REMOVED.status, deviceName)
            }
            else -> null
        }
    }
}
