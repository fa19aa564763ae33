/*
 * Static hooks that the game activity calls from its own lifecycle and input methods. Each hook
 * wraps its arguments in the matching event and posts it through SuperSDK.post, which sets the
 * stored activity as the event's context. onCreate must come first, since it stores that activity
 * and rebuilds the plugin objects. Only the key and touch hooks return what the post reports, so
 * the game can leave out input a plugin took.
 */
package com.fenmetix.libsupersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenmetix.libsupersdk.event.ActivityResultEvent;
import com.fenmetix.libsupersdk.event.BackPressedEvent;
import com.fenmetix.libsupersdk.event.BaseEvent;
import com.fenmetix.libsupersdk.event.ConfigurationChangedEvent;
import com.fenmetix.libsupersdk.event.CreateEvent;
import com.fenmetix.libsupersdk.event.DestroyEvent;
import com.fenmetix.libsupersdk.event.DispatchKeyEvent;
import com.fenmetix.libsupersdk.event.DispatchTouchEvent;
import com.fenmetix.libsupersdk.event.KeyDownEvent;
import com.fenmetix.libsupersdk.event.NewIntentEvent;
import com.fenmetix.libsupersdk.event.PauseEvent;
import com.fenmetix.libsupersdk.event.RequestPermissionsResultEvent;
import com.fenmetix.libsupersdk.event.RestartEvent;
import com.fenmetix.libsupersdk.event.RestoreInstanceStateEvent;
import com.fenmetix.libsupersdk.event.ResumeEvent;
import com.fenmetix.libsupersdk.event.SaveInstanceStateEvent;
import com.fenmetix.libsupersdk.event.StartEvent;
import com.fenmetix.libsupersdk.event.StopEvent;
import com.fenmetix.libsupersdk.event.WindowFocusChangedEvent;
import com.fenmetix.libsupersdk.manager.DataManager;

/**
 * The game activity's calls, each posted on the bus as its event.
 */
public class SuperSDKWrapper {

    /**
     * Keeps the activity, makes the plugin objects (on this, the main, thread) and posts
     * CreateEvent.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Stored before anything is posted, since SuperSDK.post takes each event's context from
        // it.
        DataManager.getInstance().setActivity(activity);
        // createPlugins releases the previous activity's plugins first, so a re-created activity
        // does not leave the old objects receiving events.
        SuperSDK.createPlugins();
        CreateEvent event = new CreateEvent();
        // The bundle is null on a fresh start and non-null when the activity is re-created after
        // being destroyed.
        event.putObjData("saved_instance_state", savedInstanceState);
        SuperSDK.post(event);
    }

    public static void onStart() {
        SuperSDK.post(new StartEvent());
    }

    public static void onRestart() {
        SuperSDK.post(new RestartEvent());
    }

    public static void onResume() {
        SuperSDK.post(new ResumeEvent());
    }

    public static void onPause() {
        SuperSDK.post(new PauseEvent());
    }

    public static void onStop() {
        SuperSDK.post(new StopEvent());
    }

    /**
     * DestroyEvent carries no data; the plugin objects stay registered until SuperSDK.release or
     * the next onCreate.
     */
    public static void onDestroy() {
        SuperSDK.post(new DestroyEvent());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultEvent event = new ActivityResultEvent();
        // The codes are turned into strings for putData; the Intent, which may be null, goes into
        // the object data.
        event.putData("request_code", String.valueOf(requestCode));
        event.putData("result_code", String.valueOf(resultCode));
        event.putObjData("intent_data", data);
        SuperSDK.post(event);
    }

    public static void onNewIntent(Intent intent) {
        SuperSDK.post(withObj(new NewIntentEvent(), "intent", intent));
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionsResultEvent event = new RequestPermissionsResultEvent();
        event.putData("request_code", String.valueOf(requestCode));
        // The two arrays are parallel: grant_results[i] is the outcome for permissions[i].
        event.putObjData("permissions", permissions);
        event.putObjData("grant_results", grantResults);
        SuperSDK.post(event);
    }

    public static void onBackPressed() {
        SuperSDK.post(new BackPressedEvent());
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SuperSDK.post(withObj(new ConfigurationChangedEvent(), "configuration", newConfig));
    }

    public static void onSaveInstanceState(Bundle outState) {
        SuperSDK.post(withObj(new SaveInstanceStateEvent(), "bundle", outState));
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        SuperSDK.post(withObj(new RestoreInstanceStateEvent(), "bundle", savedInstanceState));
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        // hasFocus is boxed to a Boolean to go into the object data.
        SuperSDK.post(withObj(new WindowFocusChangedEvent(), "has_focus", hasFocus));
    }

    /**
     * True when a plugin took the key, so the game does not get it.
     */
    public static boolean KeyDown(int keyCode, KeyEvent event) {
        KeyDownEvent keyDownEvent = new KeyDownEvent();
        keyDownEvent.putData("key_code", String.valueOf(keyCode));
        keyDownEvent.putObjData("key_event", event);
        return SuperSDK.post(keyDownEvent);
    }

    public static boolean dispatchKeyEvent(KeyEvent event) {
        // Unlike KeyDown, the KeyEvent goes into the event's constructor instead of its data.
        return SuperSDK.post(new DispatchKeyEvent(event));
    }

    public static boolean dispatchTouchEvent(MotionEvent event) {
        return SuperSDK.post(new DispatchTouchEvent(event));
    }

    /**
     * Returns the same event after adding one object entry, so it can be posted inline.
     */
    private static BaseEvent withObj(BaseEvent event, String key, Object value) {
        event.putObjData(key, value);
        return event;
    }
}
