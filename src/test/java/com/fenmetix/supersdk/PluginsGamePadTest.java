package com.fenmetix.supersdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.InputDeviceEvent;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** G11: game pads registered, added and removed; their keys and sticks as the JSON the game gets. */
@RunWith(RobolectricTestRunner.class)
public class PluginsGamePadTest {
    private static final int PAD = 7;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        InputDevice.Builder pad = new InputDevice.Builder().setId(PAD).setName("Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ}) {
            pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        shadowOf(activity().getSystemService(InputManager.class)).addInputDevice(pad.build());
        UnityPlayer.clearSentMessages();
        SuperSDK.callPlugin("GamePadRegister", "{\"UNITY_OBJ\":\"Game\",\"UNITY_PLUGIN_CALLBACK\":\"OnPad\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity activity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The answers sent since the last look, each as its JSON body. */
    private static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> bodies = new ArrayList<>();
        for (String line : UnityPlayer.getSentMessages()) {
            bodies.add(line.substring("UnitySendMessage(Game, OnPad, ".length(), line.length() - 1));
        }
        UnityPlayer.clearSentMessages();
        return bodies;
    }

    private void key(int action, int keyCode, int source) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, PAD, 0, 0, source));
    }

    private void stick(float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
        activity.getWindow().getDecorView().findFocus().dispatchGenericMotionEvent(event);
    }

    @Test
    public void padIsAnnouncedAndItsKeysSticksAndRemovalReachTheGame() {
        assertEquals(List.of("{\"type\":\"deviceAdd\",\"deviceId\":\"Pad\"}"), sent());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        assertEquals(List.of("{\"type\":\"deviceKey\",\"deviceId\":\"Pad\",\"key\":\"BUTTON_A\",\"action\":\"DOWN\"}"), sent());

        stick(0.5f, -0.25f);
        stick(0.05f, 0f);
        assertEquals(List.of(
                "{\"type\":\"deviceMotion\",\"deviceId\":\"Pad\",\"key\":\"THUMB_L\",\"x\":\"0.5\",\"y\":\"0.25\",\"value\":\"0.0\"}",
                "{\"type\":\"deviceMotion\",\"deviceId\":\"Pad\",\"key\":\"THUMB_L\",\"x\":\"0.0\",\"y\":\"0.0\",\"value\":\"0.0\"}"),
                sent());

        shadowOf(activity.getSystemService(InputManager.class)).removeInputDevice(PAD);
        BusProvider.getInstance().post(new InputDeviceEvent(PAD, InputDeviceEvent.InputDeviceStatus.REMOVE));
        assertEquals(List.of("{\"type\":\"deviceRemoved\",\"deviceId\":\"Pad\"}"), sent());
    }

    @Test
    public void dpadKeysAndTriggersBecomeMotionsAndOtherKeysAreIgnored() {
        sent();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, InputDevice.SOURCE_GAMEPAD);
        assertEquals(List.of(
                "{\"type\":\"deviceMotion\",\"deviceId\":\"Pad\",\"key\":\"DPAD\",\"x\":\"0.0\",\"y\":\"1.0\",\"value\":\"0.0\"}",
                "{\"type\":\"deviceMotion\",\"deviceId\":\"Pad\",\"key\":\"DPAD\",\"x\":\"0.0\",\"y\":\"0.0\",\"value\":\"0.0\"}",
                "{\"type\":\"deviceMotion\",\"deviceId\":\"Pad\",\"key\":\"TRIGGER_L\",\"x\":\"0.0\",\"y\":\"0.0\",\"value\":\"1.0\"}"),
                sent());
    }
}
