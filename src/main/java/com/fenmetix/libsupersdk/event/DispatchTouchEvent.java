/*
 * Carries one MotionEvent on the bus, set once in the constructor, so every subscriber gets the
 * same object reference.
 */
package com.fenmetix.libsupersdk.event;

import android.view.MotionEvent;

public class DispatchTouchEvent extends BaseEvent {
    private final MotionEvent motionEvent;

    public DispatchTouchEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
