/*
 * Wraps the platform InputManager behind an interface. Factory.getInputManager fetches the input
 * system service from the given context and returns an anonymous implementation whose four methods
 * forward straight to that service. Callers register a listener together with a Handler to receive
 * device changes, and must unregister that same listener to stop receiving them.
 */
package com.fenmetix.libsupersdk.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

/**
 * The input devices of the system, and word of devices added, removed or changed.
 */
public interface InputManagerCompat {

    InputDevice getInputDevice(int id);

    int[] getInputDeviceIds();

    void registerInputDeviceListener(InputManager.InputDeviceListener listener, Handler handler);

    void unregisterInputDeviceListener(InputManager.InputDeviceListener listener);

    class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            // The service is looked up once for each factory call and captured by the returned
            // object, so every call yields a new wrapper around it.
            final InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            return new InputManagerCompat() {
                @Override
                public InputDevice getInputDevice(int id) {
                    return inputManager.getInputDevice(id);
                }

                @Override
                public int[] getInputDeviceIds() {
                    return inputManager.getInputDeviceIds();
                }

                @Override
                public void registerInputDeviceListener(InputManager.InputDeviceListener listener, Handler handler) {
                    inputManager.registerInputDeviceListener(listener, handler);
                }

                @Override
                public void unregisterInputDeviceListener(InputManager.InputDeviceListener listener) {
                    inputManager.unregisterInputDeviceListener(listener);
                }
            };
        }
    }
}
