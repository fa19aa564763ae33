/*
 * Extends the Unity player view so game controller input reaches the bus. Generic motion events
 * are offered to the bus before Unity sees them. Input devices being added, removed or changed are
 * posted as InputDeviceEvent with ADD, REMOVE or CHANGE. The device listener is registered only
 * while the view is attached to a window.
 */
package com.fenmetix.supersdk;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.DispatchGenericMotionEvent;
import com.fenmetix.libsupersdk.event.InputDeviceEvent;
import com.fenmetix.libsupersdk.inputmanagercompat.InputManagerCompat;
import com.unity3d.player.UnityPlayer;

/**
 * The game view: besides Unity's part, it passes generic motion events (sticks, triggers) and
 * input devices being added, removed or changed to the bus.
 */
public class GameControllerUnityPlayer extends UnityPlayer implements InputManager.InputDeviceListener {
    private final InputManagerCompat inputManager;

    public GameControllerUnityPlayer(Context context) {
        super(context);
        inputManager = InputManagerCompat.Factory.getInputManager(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The main looper's handler delivers the device callbacks on the main thread.
        inputManager.registerInputDeviceListener(this, new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the view detaches, pairing the registration made in
        // onAttachedToWindow.
        inputManager.unregisterInputDeviceListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * A plugin that takes the event keeps it from the game.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // post returns whether a subscriber took the event. Because || short-circuits, Unity's
        // handler runs only when it returns false.
        return BusProvider.getInstance().post(new DispatchGenericMotionEvent(event)) || super.onGenericMotionEvent(event);
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        BusProvider.getInstance().post(new InputDeviceEvent(deviceId, InputDeviceEvent.InputDeviceStatus.ADD));
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        BusProvider.getInstance().post(new InputDeviceEvent(deviceId, InputDeviceEvent.InputDeviceStatus.REMOVE));
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        BusProvider.getInstance().post(new InputDeviceEvent(deviceId, InputDeviceEvent.InputDeviceStatus.CHANGE));
    }
}
