/*
 * Checks that MainActivity puts a GameControllerUnityPlayer in its content view and posts each
 * lifecycle and input call to the bus as an event. Recorder subscribes to every BaseEvent, and for
 * key and touch dispatch events it answers with its take flag. The second test shows that a true
 * answer makes the activity consume the event before the game view sees it. Each test registers
 * the recorder before building the activity so creation events are caught, and the teardown
 * unregisters it.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.BaseEvent;
import com.fenmetix.libsupersdk.event.DispatchKeyEvent;
import com.fenmetix.libsupersdk.event.DispatchTouchEvent;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The game activity shows the game view, and its calls reach the plugins as bus events. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkStartTest {
    /**
     * Collects every event in order; the key and touch subscribers return take, which lets a test
     * decide whether a plugin handles the event.
     */
    public static class Recorder {
        final List<BaseEvent> events = new ArrayList<>();
        boolean take;

        @Subscribe
        public void on(BaseEvent event) {
            events.add(event);
        }

        @Subscribe
        public boolean key(DispatchKeyEvent event) {
            return take;
        }

        @Subscribe
        public boolean touch(DispatchTouchEvent event) {
            return take;
        }

        /**
         * Simple class names with "Event" removed, separated by spaces; for example,
         * DispatchKeyEvent becomes DispatchKey.
         */
        String names() {
            StringBuilder sb = new StringBuilder();
            for (BaseEvent e : events) {
                sb.append(e.getClass().getSimpleName().replace("Event", "")).append(' ');
            }
            return sb.toString().trim();
        }
    }

    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        // The bus is a shared instance, so the recorder has to leave it after each test.
        BusProvider.getInstance().unregister(recorder);
    }

    @Test
    public void gameActivityPassesItsCallsToTheBus() {
        BusProvider.getInstance().register(recorder);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GameControllerUnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);

        // Focus is changed through the controller, so the activity's focus callback runs.
        controller.windowFocusChanged(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        Intent data = new Intent().putExtra("result", "x");
        activity.onActivityResult(5000, Activity.RESULT_OK, data);
        controller.pause().stop().destroy();

        // A key dispatch yields both DispatchKey and KeyDown, while a touch yields only
        // DispatchTouch.
        assertEquals("Create Start Resume WindowFocusChanged DispatchKey KeyDown DispatchTouch RequestPermissionsResult"
                + " ActivityResult Pause Stop Destroy", recorder.names());
        assertSame(activity, recorder.events.get(0).getContext());
        // Index 3 is WindowFocusChanged in the order above, and it carries the focus flag as an
        // object.
        assertEquals(Boolean.TRUE, recorder.events.get(3).getObjData("has_focus"));
        // Index 8 is ActivityResult; the codes are stored as strings and the intent as the same
        // object.
        BaseEvent result = recorder.events.get(8);
        assertEquals("5000", result.getData("request_code"));
        assertEquals(String.valueOf(Activity.RESULT_OK), result.getData("result_code"));
        assertSame(data, result.getObjData("intent_data"));
    }

    @Test
    public void keysAndTouchesThatAPluginTakesDoNotReachTheGame() {
        BusProvider.getInstance().register(recorder);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View game = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<String> reached = new ArrayList<>();
        // The listeners record that the game view got the event; add() returns true, so "&& false"
        // makes them return false.
        game.setOnKeyListener((v, keyCode, e) -> reached.add("key") && false);
        game.setOnTouchListener((v, e) -> reached.add("touch") && false);

        recorder.take = true;
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // With take true, both dispatches return true and the game view's listeners never run.
        assertEquals("[]", reached.toString());

        recorder.take = false;
        // With take false, both events reach the game view.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("[key, touch]", reached.toString());
    }
}
