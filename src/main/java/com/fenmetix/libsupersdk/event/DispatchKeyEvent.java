/*
 * Carries one KeyEvent on the bus, fixed at construction and read through getKeyEvent.
 */
package com.fenmetix.libsupersdk.event;

import android.view.KeyEvent;

public class DispatchKeyEvent extends BaseEvent {
    private final KeyEvent keyEvent;

    public DispatchKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    public KeyEvent getKeyEvent() {
        return keyEvent;
    }
}
