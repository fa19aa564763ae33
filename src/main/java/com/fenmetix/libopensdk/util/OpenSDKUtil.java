/*
 * Returns a device identifier. It prefers the system ANDROID_ID and otherwise falls back to a
 * random UUID stored in private preferences.
 */
package com.fenmetix.libopensdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class OpenSDKUtil {

    private static final String PREFS = "opensdk";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's ANDROID_ID; where it has none, an id made once and kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty treats both null and "" as having no ANDROID_ID.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // Only the first call without an ANDROID_ID creates the UUID; later calls read it back, so
        // it stays the same until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
