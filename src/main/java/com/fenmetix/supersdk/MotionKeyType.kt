package com.fenmetix.supersdk

/**
 * Bit set of the controls that are held away from rest; Joystick names the bits.
 */
class MotionKeyType {
    private var bits = 0

    fun set(bit: Int) {
        bits = bits or bit
    }

    fun unset(bit: Int) {
        bits = bits and bit.inv()
    }

    fun has(bit: Int): Boolean = bits and bit == bit
}
