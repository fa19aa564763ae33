/*
 * Gathers device information for a requested key and reports it to a listener as a JSON string
 * built from a string map. Non-GPU keys are answered at once from data filled in by DeviceUtil.
 * GPU keys start GLSurfaceActivity, and their data comes back later through setDeviceInfo, which
 * uses the key and listener saved by the most recent getDeviceInfo call.
 */
package com.fenmetix.supersdk.deviceinfo;

import android.app.Activity;
import android.content.Intent;

import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.supersdk.gpuinfo.GLSurfaceActivity;
import com.fenmetix.supersdk.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoManager {
    private IDeviceInfoListener iDeviceInfoListener;
    private String mDeviceKey;

    private static class HolderClass {
        private static final DeviceInfoManager instance = new DeviceInfoManager();
    }

    public static DeviceInfoManager getInstance() {
        return HolderClass.instance;
    }

    private DeviceInfoManager() {
    }

    public void getDeviceInfo(final Activity context, final String deviceKey,
                              final IDeviceInfoListener deviceInfoListener) {

        // These are saved so setDeviceInfo can answer later, and a second request made before then
        // overwrites both.
        iDeviceInfoListener = deviceInfoListener;
        mDeviceKey = deviceKey;
        if ("allGPU".equals(deviceKey)) {
            Intent intent = new Intent(context, GLSurfaceActivity.class);
            intent.putExtra("DeviceInfoType", "DeviceInfoAndroid");
            context.startActivity(intent);
        } else if ("all".equals(deviceKey)) {
            Map<String, String> map = new HashMap<>();
            DeviceUtil.setInfoData(context, map);
            iDeviceInfoListener.deviceCallback(JSONUtil.mapToJsonStr(map));
        } else if (deviceKey.contains("GPU")) {
            Intent intent = new Intent(context, GLSurfaceActivity.class);
            intent.putExtra("DeviceInfoType", "DeviceInfoAndroid");
            context.startActivity(intent);
        } else {
            Map<String, String> map = new HashMap<>();
            DeviceUtil.setInfoData(context, map);
            // A key that DeviceUtil does not fill in produces no callback at all.
            if (map.containsKey(deviceKey)) {
                Map<String, String> result = new HashMap<>();
                result.put(deviceKey, map.get(deviceKey));
                iDeviceInfoListener.deviceCallback(JSONUtil.mapToJsonStr(result));
            }
        }
    }

    public void setDeviceInfo(final Map<String, String> map) {
        // The listener stays null until getDeviceInfo has run once, so earlier GPU data is
        // ignored.
        if (iDeviceInfoListener != null) {
            // For "allGPU" the whole map is forwarded. Any other key sends only its own entry, so
            // a key K present in the map yields {K: value}, and a missing key sends nothing.
            if ("allGPU".equals(mDeviceKey)) {
                iDeviceInfoListener.deviceCallback(JSONUtil.mapToJsonStr(map));
            } else {
                if (map.containsKey(mDeviceKey)) {
                    Map<String, String> result = new HashMap<>();
                    result.put(mDeviceKey, map.get(mDeviceKey));
                    iDeviceInfoListener.deviceCallback(JSONUtil.mapToJsonStr(result));
                }
            }
        }
    }
}
