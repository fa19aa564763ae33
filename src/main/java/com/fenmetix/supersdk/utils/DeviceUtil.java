package com.fenmetix.supersdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;

/**
 * Device values that "DeviceInfoget" answers with; the GPU keys are added by GLSurfaceActivity.
 */
public class DeviceUtil {

    /**
     * Fills the map with the device's own values. Device id, MAC and time zone come from the
     * framework's DeviceUtil; the device id is kept in the "SuperSDK" preferences.
     */
    public static void setInfoData(Activity activity, Map<String, String> map) {
        map.put("deviceId", com.fenmetix.libsupersdk.util.DeviceUtil.getDeviceId(activity, "SuperSDK"));
        map.put("mac", com.fenmetix.libsupersdk.util.DeviceUtil.getMac(activity));
        map.put("timeZone", com.fenmetix.libsupersdk.util.DeviceUtil.getTimeZone());
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        map.put("cpuAbi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        map.put("language", Locale.getDefault().toString());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        map.put("screenWidth", String.valueOf(metrics.widthPixels));
        map.put("screenHeight", String.valueOf(metrics.heightPixels));
        map.put("densityDpi", String.valueOf(metrics.densityDpi));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        map.put("totalMemory", String.valueOf(memoryInfo.totalMem));
    }
}
