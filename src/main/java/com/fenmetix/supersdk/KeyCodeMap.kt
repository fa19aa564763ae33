package com.fenmetix.supersdk

import android.view.KeyEvent

/**
 * Names that the game gets for key actions and game pad key codes; a key code that is not here
 * is not a game pad key and gets no message.
 */
object KeyCodeMap {
    val actionMap = mapOf(
        KeyEvent.ACTION_DOWN to "DOWN",
        KeyEvent.ACTION_UP to "UP"
    )

    val keyCodeMap = mapOf(
        KeyEvent.KEYCODE_BUTTON_A to "BUTTON_A",
        KeyEvent.KEYCODE_BUTTON_B to "BUTTON_B",
        KeyEvent.KEYCODE_BUTTON_X to "BUTTON_X",
        KeyEvent.KEYCODE_BUTTON_Y to "BUTTON_Y",
        KeyEvent.KEYCODE_BUTTON_L1 to "BUTTON_L1",
        KeyEvent.KEYCODE_BUTTON_R1 to "BUTTON_R1",
        KeyEvent.KEYCODE_BUTTON_L2 to "BUTTON_L2",
        KeyEvent.KEYCODE_BUTTON_R2 to "BUTTON_R2",
        KeyEvent.KEYCODE_BUTTON_THUMBL to "BUTTON_THUMBL",
        KeyEvent.KEYCODE_BUTTON_THUMBR to "BUTTON_THUMBR",
        KeyEvent.KEYCODE_BUTTON_START to "BUTTON_START",
        KeyEvent.KEYCODE_BUTTON_SELECT to "BUTTON_SELECT",
        KeyEvent.KEYCODE_BUTTON_MODE to "BUTTON_MODE",
        KeyEvent.KEYCODE_DPAD_UP to "DPAD_UP",
        KeyEvent.KEYCODE_DPAD_DOWN to "DPAD_DOWN",
        KeyEvent.KEYCODE_DPAD_LEFT to "DPAD_LEFT",
        KeyEvent.KEYCODE_DPAD_RIGHT to "DPAD_RIGHT"
    )
}
