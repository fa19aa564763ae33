/*
 * Turns a controller motion event into MotionResult records for the left and right sticks, both
 * triggers and the hat used as a D-pad. processJoystickInput reads each axis through
 * getCenteredAxis, which zeroes readings inside the device's flat zone. It emits one record per
 * active control and remembers that control as a bit value in motionKeyType. Because that state
 * lasts between calls, a later event where the control reads zero yields one all-zero record for
 * it, marking its release.
 */
package com.fenmetix.supersdk

import android.view.InputDevice
import android.view.MotionEvent

class Joystick {
    companion object {
        const val THUMB_L = "THUMB_L"
        const val THUMB_R = "THUMB_R"
        const val TRIGGER_L = "TRIGGER_L"
        const val TRIGGER_R = "TRIGGER_R"
        const val DPAD = "DPAD"
    }

    /**
     * Bit values kept across calls: 1 left stick, 2 right stick, 4 left trigger, 8 right trigger,
     * 16 and 32 for hat Y of -1 and 1, 64 and 128 for hat X of -1 and 1.
     */
    private val motionKeyType = MotionKeyType()

    /**
     * A historyPos below zero reads the event's current values, while any other value reads that
     * batched historical sample. The list is empty when nothing is active and nothing was
     * released.
     */
    fun processJoystickInput(event: MotionEvent, historyPos: Int): List<MotionResult> {
        val device = event.device

        val lx = getCenteredAxis(event, device, MotionEvent.AXIS_X, historyPos)
        val ly = getCenteredAxis(event, device, MotionEvent.AXIS_Y, historyPos)
        val hx = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_X, historyPos)
        val hy = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_Y, historyPos)
        val rx = getCenteredAxis(event, device, MotionEvent.AXIS_Z, historyPos)
        val ry = getCenteredAxis(event, device, MotionEvent.AXIS_RZ, historyPos)
        val lta = getCenteredAxis(event, device, MotionEvent.AXIS_LTRIGGER, historyPos)
        val rta = getCenteredAxis(event, device, MotionEvent.AXIS_RTRIGGER, historyPos)

        val motionResult = mutableListOf<MotionResult>()

        // Y is negated so that pushing a stick up, which Android reports as negative, comes out
        // positive: ly = -0.8 yields y = 0.8.
        if (lx != 0f || ly != 0f) {
            motionKeyType.set(1)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, THUMB_L, lx, -ly))
        }
        if (rx != 0f || ry != 0f) {
            motionKeyType.set(2)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, THUMB_R, rx, -ry))
        }
        if (lta != 0f) {
            motionKeyType.set(4)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, TRIGGER_L, value = lta))
        }
        if (rta != 0f) {
            motionKeyType.set(8)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, TRIGGER_R, value = rta))
        }
        // The hat counts only at exactly 1 or -1, and each direction fills its own field: hx = 1
        // gives x = 1, and hy = 1 gives y = -1.
        if (hx == 1f) {
            motionKeyType.set(128)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD, hx))
        }
        if (hx == -1f) {
            motionKeyType.set(64)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD, x = hx))
        }
        if (hy == 1f) {
            motionKeyType.set(32)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD, y = -hy))
        }
        if (hy == -1f) {
            motionKeyType.set(16)
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD, y = -hy))
        }

        // This pass runs after the press checks, so a control that is still held keeps its bit. A
        // control that was reported and now reads zero yields one all-zero record, and clearing
        // its bit stops that release from repeating.
        if (motionKeyType.has(1) && lx == 0f && ly == 0f) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, THUMB_L))
            motionKeyType.unset(1)
        }
        if (motionKeyType.has(2) && rx == 0f && ry == 0f) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, THUMB_R))
            motionKeyType.unset(2)
        }
        if (motionKeyType.has(4) && lta == 0f) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, TRIGGER_L))
            motionKeyType.unset(4)
        }
        if (motionKeyType.has(8) && rta == 0f ) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, TRIGGER_R))
            motionKeyType.unset(8)
        }

        // Hat releases are tracked per direction. If X goes from 1 to -1 without passing 0, both
        // bits stay set, and hx returning to 0 emits two DPAD release records.
        if (motionKeyType.has(16) && hy == 0f ) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD))
            motionKeyType.unset(16)
        }
        if (motionKeyType.has(32) && hy == 0f ) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD))
            motionKeyType.unset(32)
        }
        if (motionKeyType.has(64) && hx == 0f ) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD))
            motionKeyType.unset(64)
        }
        if (motionKeyType.has(128) && hx == 0f ) {
            motionResult.add(MotionResult(GameControllerEventType.MOTION.type, device.name, DPAD))
            motionKeyType.unset(128)
        }

        // Returns a copy of the working list.
        return motionResult.toList()
    }

    /**
     * Returns 0 when the device has no range for this axis on the event's source, or when the
     * reading's size does not exceed flat. With flat = 0.1, a reading of 0.05 gives 0 and -0.3
     * gives -0.3.
     */
    private fun getCenteredAxis(event: MotionEvent, device: InputDevice, axis: Int, historyPos: Int): Float {
        val range = device.getMotionRange(axis, event.source)
        if (range != null) {
            val flat = range.flat
            val value = if (historyPos < 0) {
                event.getAxisValue(axis)
            } else {
                event.getHistoricalAxisValue(axis, historyPos)
            }

            // Ignore axis values that are within the 'flat' region of the
            // joystick axis center.
            // A joystick at rest does not always report an absolute position of
            // (0,0). Use the getFlat() method to determine the range of values
            // bounding the joystick axis center.
            if (Math.abs(value) > flat) {
                return value
            }
        }
        return 0f
    }
}
