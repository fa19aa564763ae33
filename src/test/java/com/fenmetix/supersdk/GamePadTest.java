/*
 * Tests the game pad plugin through the messages the game receives. The game registers a Unity
 * object and callback with SuperSDK.callPlugin, then GamePad's helpers connect a device, press
 * keys, move the left stick and disconnect on the activity. Each message sent to Unity is compared
 * as a JSON string. A pad that connects before registration is announced when the game registers.
 * The tests also check Dpad's direction reading and AndGameController's source check. Each test
 * builds a fresh MainActivity and clears Unity's messages first.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.supersdk.plugin.AndGameController;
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

import start.GamePad;

/** Game pads registered, added and removed; their keys and sticks as the JSON the game gets. */
@RunWith(RobolectricTestRunner.class)
public class GamePadTest {
    /**
     * Expected deviceMotion body; the %s placeholders are key, x, y and value, in that order.
     */
    private static final String MOTION = "{\"type\":\"deviceMotion\",\"deviceId\":\"Pad\",\"key\":\"%s\",\"x\":\"%s\",\"y\":\"%s\",\"value\":\"%s\"}";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        UnityPlayer.clearSentMessages();
    }

    private void register() {
        // Registers Game as the Unity object and OnPad as the callback, the names that sent()
        // strips from each message.
        SuperSDK.callPlugin("GamePadRegister", "{\"UNITY_OBJ\":\"Game\",\"UNITY_PLUGIN_CALLBACK\":\"OnPad\"}");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The answers sent since the last look, each as its JSON body. */
    private static List<String> sent() {
        // Idles first so that answers posted to the main looper are sent, then clears them, so
        // each call returns only new answers.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> bodies = new ArrayList<>();
        for (String line : UnityPlayer.getSentMessages()) {
            // Cuts the "UnitySendMessage(Game, OnPad, " prefix and the final character, leaving
            // the JSON body.
            bodies.add(line.substring("UnitySendMessage(Game, OnPad, ".length(), line.length() - 1));
        }
        UnityPlayer.clearSentMessages();
        return bodies;
    }

    @Test
    public void padIsAnnouncedAndItsKeysSticksAndRemovalReachTheGame() {
        register();
        GamePad.connect(activity, "Pad");
        assertEquals(List.of("{\"type\":\"deviceAdd\",\"deviceId\":\"Pad\"}"), sent());

        GamePad.key(activity, "BUTTON_A", "down");
        assertEquals(List.of("{\"type\":\"deviceKey\",\"deviceId\":\"Pad\",\"key\":\"BUTTON_A\",\"action\":\"DOWN\"}"), sent());

        // The y value comes back with its sign flipped (-0.25 gives 0.25), and the small move
        // 0.05, 0 comes back as 0.0, 0.0.
        GamePad.stick(activity, "0.5", "-0.25");
        GamePad.stick(activity, "0.05", "0");
        assertEquals(List.of(String.format(MOTION, "THUMB_L", "0.5", "0.25", "0.0"),
                String.format(MOTION, "THUMB_L", "0.0", "0.0", "0.0")), sent());

        GamePad.disconnect(activity);
        assertEquals(List.of("{\"type\":\"deviceRemoved\",\"deviceId\":\"Pad\"}"), sent());
    }

    @Test
    public void padAddedBeforeRegisterFailsNothingAndIsAnnouncedOnRegister() {
        GamePad.connect(activity, "Early Pad");
        // Connecting before any game has registered sends nothing and throws nothing.
        assertEquals(List.of(), sent());
        register();
        assertEquals(List.of("{\"type\":\"deviceAdd\",\"deviceId\":\"Early Pad\"}"), sent());
    }

    @Test
    public void dpadKeysAndTriggersBecomeMotionsAndOtherKeysAreIgnored() {
        register();
        GamePad.connect(activity, "Pad");
        sent();
        // Pressing up gives y 1.0 and releasing it resets to 0; left gives x -1.0; R2 becomes
        // TRIGGER_R with value 1.0; VOLUME_UP sends nothing.
        GamePad.key(activity, "DPAD_UP", "down");
        GamePad.key(activity, "DPAD_UP", "up");
        GamePad.key(activity, "DPAD_LEFT", "down");
        GamePad.key(activity, "BUTTON_R2", "down");
        GamePad.key(activity, "VOLUME_UP", "down");
        assertEquals(List.of(String.format(MOTION, "DPAD", "0.0", "1.0", "0.0"),
                String.format(MOTION, "DPAD", "0.0", "0.0", "0.0"),
                String.format(MOTION, "DPAD", "-1.0", "0.0", "0.0"),
                String.format(MOTION, "TRIGGER_R", "0.0", "0.0", "1.0")), sent());

        // Dpad reads a direction from a D-pad's event only.
        KeyEvent left = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, 0, InputDevice.SOURCE_DPAD);
        assertEquals(Dpad.LEFT, new Dpad().getDirectionPressed(left));
        left.setSource(InputDevice.SOURCE_KEYBOARD);
        // The same key from a keyboard source reads as -1, meaning no direction.
        assertEquals(-1, new Dpad().getDirectionPressed(left));

        assertFalse(AndGameController.Companion.isGameController(InputDevice.SOURCE_KEYBOARD));
        assertTrue(AndGameController.Companion.isGameController(InputDevice.SOURCE_GAMEPAD));
    }
}
