package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.OrientationEventListener;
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

/**
 * Tracks landscape direction and serves notch data for "NotchScreenGet" events. It also puts the
 * window in immersive fullscreen and lets it extend into the cutout.
 */
public class AndNotchScreen {
    private static final String NOTCH_SCREEN_TYPE = "NotchScreenGet";
    private OrientationEventListener listener;
    private Activity mActivity;
    private int currentOrientation = 0;

    public AndNotchScreen() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * mActivity is set only here, so a CreateEvent must arrive before any focus event.
     */
    @Subscribe
    public void create(CreateEvent createEvent) {
        this.mActivity = (Activity) createEvent.getContext();
        // The rate 3 is SENSOR_DELAY_NORMAL.
        OrientationEventListener orientationEventListener = new OrientationEventListener(this.mActivity, 3) {
            @Override
            public void onOrientationChanged(int i) {
                // Angles from 226 to 314 degrees map to 0 and from 46 to 134 map to 8. Any other
                // angle, including the exact boundaries, keeps the previous value, which starts at
                // 0.
                if (i > 225 && i < 315) {
                    AndNotchScreen.this.currentOrientation = 0;
                } else if (i > 45 && i < 135) {
                    AndNotchScreen.this.currentOrientation = 8;
                }
            }
        };
        this.listener = orientationEventListener;
        if (orientationEventListener.canDetectOrientation()) {
            LogUtil.d("can detect orientation!");
            this.listener.enable();
        } else {
            LogUtil.d("can not detect orientation!");
            this.listener.disable();
        }
        // On API 28 and up, layoutInDisplayCutoutMode 1 (short edges) lets content draw into the
        // notch area.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = this.mActivity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            this.mActivity.getWindow().setAttributes(attributes);
        }
    }

    @Subscribe
    public void windowFocusChanged(WindowFocusChangedEvent windowFocusChangedEvent) {
        // Immersive flags are cleared when focus is lost, so they are reapplied each time focus
        // returns. 5894 combines immersive sticky, fullscreen, hide navigation, and the stable,
        // fullscreen and hide-navigation layout flags.
        if (((Boolean) windowFocusChangedEvent.getObjData("has_focus")).booleanValue() && Build.VERSION.SDK_INT >= 19) {
            this.mActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Subscribe
    public void destroy(DestroyEvent destroyEvent) {
        // Disabling stops sensor callbacks after the activity is gone. The listener is null if no
        // CreateEvent was received.
        OrientationEventListener orientationEventListener = this.listener;
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    @Subscribe
    public void shapedScreen(PluginEvent pluginEvent) {
        if (NOTCH_SCREEN_TYPE.equals(pluginEvent.getType())) {
            final Activity activity = (Activity) pluginEvent.getContext();
            final String params = pluginEvent.getParams("UNITY_OBJ");
            final String params2 = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK");
            // The orientation passed is the last one sensed, not read at the time of the call.
            NotchScreenUtil.getNotchData(activity, this.currentOrientation, new NotchDataListener() {
                @Override
                public void setNotchData(String str) {
                    LogUtil.d("异形屏信息：" + str);
                    SuperSDKMessager.sendMessage(3, params, params2, str);
                }
            });
        }
    }
}
