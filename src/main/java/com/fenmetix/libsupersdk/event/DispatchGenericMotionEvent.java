/*
 * Carries one MotionEvent on the bus, fixed at construction; the inherited context stays null
 * until setContext is called.
 */
package com.fenmetix.libsupersdk.event;

import android.view.MotionEvent;

public class DispatchGenericMotionEvent extends BaseEvent {
    private final MotionEvent motionEvent;

    public DispatchGenericMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
