package com.fenmetix.supersdk

import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent

class Dpad {
    private var directionPressed = -1 // initialized to -1

    fun getDirectionPressed(event: InputEvent): Int {
        if (!isDpadDevice(event)) {
            return -1
        }

        // If the input event is a MotionEvent, check its hat axis
        // values.
        if (event is MotionEvent) {
            // Use the hat axis value to find the D-pad direction
            val xAxis = event.getAxisValue(MotionEvent.AXIS_HAT_X)
            val yAxis = event.getAxisValue(MotionEvent.AXIS_HAT_Y)

            // Check if the AXIS_HAT_X value is -1 or 1, and set the D-pad
            // LEFT and RIGHT direction accordingly.
            if (xAxis == -1.0f) {
                directionPressed = LEFT
            } else if (xAxis == 1.0f) {
                directionPressed = RIGHT
            }

            // Check if the AXIS_HAT_Y value is -1 or 1, and set the D-pad
            // UP and DOWN direction accordingly.
            else if (yAxis == -1.0f) {
                directionPressed = UP
            } else if (yAxis == 1.0f) {
                directionPressed = DOWN
            } else {
                directionPressed = -1
            }
        }

        // If the input event is a KeyEvent, check its key code.
        if (event is KeyEvent) {
            // Use the key code to find the D-pad direction.
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> directionPressed = LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> directionPressed = RIGHT
                KeyEvent.KEYCODE_DPAD_UP -> directionPressed = UP
                KeyEvent.KEYCODE_DPAD_DOWN -> directionPressed = DOWN
                KeyEvent.KEYCODE_DPAD_CENTER -> directionPressed = CENTER
                else -> directionPressed = -1
            }
        }
        return directionPressed
    }

    companion object {
        // Constants for direction of motion for the directional pad.
        const val LEFT = 1
        const val UP = 0
        const val RIGHT = 2
        const val DOWN = 3
        const val CENTER = 4

        // True when the event source carries the full D-pad source flag.
        fun isDpadDevice(event: InputEvent): Boolean {
            return if (event.source and InputDevice.SOURCE_DPAD == InputDevice.SOURCE_DPAD) {
                true
            } else {
                false
            }
        }
    }
}
