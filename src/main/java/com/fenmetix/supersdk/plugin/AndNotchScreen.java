/*
 * Keeps the activity's window full screen over the display cutout and answers the "NotchScreenGet"
 * plugin event with cutout data. On the create event it stores the activity, starts an orientation
 * listener that records which way the device is turned, and sets the short-edges cutout mode. The
 * focus event reapplies immersive flags on that same activity, and the destroy event stops the
 * listener. The plugin handler passes the recorded orientation to NotchScreenUtil and forwards its
 * reply string to Unity unchanged.
 */
package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.CreateEvent;
import com.fenmetix.libsupersdk.event.DestroyEvent;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.event.WindowFocusChangedEvent;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.SuperSDKMessager;
import com.fenmetix.supersdk.listener.NotchDataListener;
import com.fenmetix.supersdk.utils.NotchScreenUtil;

public class AndNotchScreen {
    private static final String NOTCH_SCREEN_TYPE = "NotchScreenGet";
    private OrientationEventListener listener;
    /**
     * Set by create; windowFocusChanged dereferences it, so a create event must arrive first.
     */
    private Activity mActivity;
    /**
     * Starts at 0 and keeps that value until the listener reports a reading in one of its two
     * ranges.
     */
    private int currentOrientation = 0;

    public AndNotchScreen() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void create(CreateEvent createEvent) {
        this.mActivity = (Activity) createEvent.getContext();
        this.listener = new OrientationEventListener(this.mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings are in degrees: 270 maps to 0 and 90 maps to 8, while readings near 0
                // or 180, and the exact bounds 45, 135, 225 and 315, leave the last value in
                // place; ORIENTATION_UNKNOWN (-1) falls in neither range.
                if (orientation > 225 && orientation < 315) {
                    AndNotchScreen.this.currentOrientation = 0;
                } else if (orientation > 45 && orientation < 135) {
                    AndNotchScreen.this.currentOrientation = 8;
                }
            }
        };
        // Without orientation sensing, the value passed to NotchScreenUtil stays at its current
        // value.
        if (this.listener.canDetectOrientation()) {
            LogUtil.d("can detect orientation!");
            this.listener.enable();
        } else {
            LogUtil.d("can not detect orientation!");
            this.listener.disable();
        }
        // On API 28 and up, the short-edges cutout mode lets content draw into the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = this.mActivity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.mActivity.getWindow().setAttributes(attributes);
        }
    }

    @Subscribe
    public void windowFocusChanged(WindowFocusChangedEvent windowFocusChangedEvent) {
        // Immersive flags are cleared when focus is lost, so they are reapplied each time focus
        // returns.
        if (((Boolean) windowFocusChangedEvent.getObjData("has_focus")).booleanValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Subscribe
    public void destroy(DestroyEvent destroyEvent) {
        // Guards against a destroy event that arrives with no earlier create event.
        if (this.listener != null) {
            this.listener.disable();
        }
    }

    @Subscribe
    public void shapedScreen(PluginEvent pluginEvent) {
        if (NOTCH_SCREEN_TYPE.equals(pluginEvent.getType())) {
            final Activity activity = (Activity) pluginEvent.getContext();
            final String unityObj = pluginEvent.getParams("UNITY_OBJ");
            final String unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK");
            // The reply is asynchronous, so the Unity target is captured in final locals, and the
            // orientation passed is whatever was recorded at the time of the call.
            NotchScreenUtil.getNotchData(activity, this.currentOrientation, new NotchDataListener() {
                @Override
                public void setNotchData(String notchData) {
                    LogUtil.d("异形屏信息：" + notchData);
                    SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, notchData);
                }
            });
        }
    }
}
