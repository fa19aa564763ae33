package com.fenmetix.libopensdk.util;

import android.util.Log;

/**
 * Debug log of the SDK, off until setDebug(true).
 */
public class LogUtil {

    private static final String TAG = "OpenSDK";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
