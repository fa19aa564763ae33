package com.fenmetix.supersdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.supersdk.listener.NotchDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the display cutout of the activity's window. The insets exist only once the window is
 * attached, so the answer is given from a post on the decor view.
 */
public class NotchScreenUtil {

    /**
     * Answers {"isNotch":"true|false","notchHeight":"px","orientation":"0|8"}: the notch height is
     * the largest safe inset of the cutout (0 without one, and always 0 below API 28).
     */
    public static void getNotchData(final Activity activity, final int orientation, final NotchDataListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int notchHeight = 0;
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        notchHeight = Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
                    }
                }
                Map<String, String> map = new HashMap<>();
                map.put("isNotch", String.valueOf(notchHeight > 0));
                map.put("notchHeight", String.valueOf(notchHeight));
                map.put("orientation", String.valueOf(orientation));
                listener.setNotchData(JSONUtil.mapToJsonStr(map));
            }
        });
    }
}
