/*
 * Pairs an int device id with one of three statuses. Both are final and set only in the
 * constructor, so subscribers can switch on getStatus knowing that the value cannot change
 * afterwards.
 */
package com.fenmetix.libsupersdk.event;

/**
 * An input device (by id) was added, removed or changed.
 */
public class InputDeviceEvent extends BaseEvent {
    public enum InputDeviceStatus {
        ADD, REMOVE, CHANGE
    }

    private final int device;
    private final InputDeviceStatus status;

    public InputDeviceEvent(int device, InputDeviceStatus status) {
        this.device = device;
        this.status = status;
    }

    public int getDevice() {
        return device;
    }

    public InputDeviceStatus getStatus() {
        return status;
    }
}
