package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.ActivityResultEvent;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.SuperSDKMessager;
import com.fenmetix.supersdk.gpuinfo.GLSurfaceActivity;
import com.fenmetix.supersdk.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers Unity device-info requests. GPU data needs a GL context, so those keys go through
 * GLSurfaceActivity and return via activityResult. State from the request is kept in fields for
 * that round trip.
 */
public class AndDeviceInfo {
    private Activity activity;
    private String deviceKey;
    private String unityObj;
    private String unityPluginCallback;

    /**
     * Registers on the event bus only when built on the main thread.
     */
    public AndDeviceInfo() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void getDeviceInfo(PluginEvent pluginEvent) {
        if ("DeviceInfoget".equals(pluginEvent.getType())) {
            this.unityObj = pluginEvent.getParams("UNITY_OBJ");
            this.unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK");
            // Device data is unavailable before SDK init, so the error text itself is sent as the
            // callback payload.
            if (!StatusManager.isInitSuccess()) {
                LogUtil.e("error:unity请在初始化成功后再调用获取设备信息接口");
                SuperSDKMessager.sendMessage(3, this.unityObj, this.unityPluginCallback, "error:unity请在初始化成功后再调用获取设备信息接口");
                return;
            }
            this.activity = (Activity) pluginEvent.getContext();
            String params = pluginEvent.getParams("deviceKey");
            this.deviceKey = params;
            // "allGPU" must be tested before the contains("GPU") branch, since it also contains
            // "GPU". Request code 9171 returns every field plus the GPU fields; 9172 returns one
            // GPU key.
            if ("allGPU".equals(params)) {
                Intent intent = new Intent(this.activity, GLSurfaceActivity.class);
                intent.putExtra("DeviceInfoType", "DeviceInfoUnity");
                this.activity.startActivityForResult(intent, 9171);
            } else if ("all".equals(this.deviceKey)) {
                HashMap<String, String> hashMap = new HashMap<>();
                DeviceUtil.setInfoData(this.activity, hashMap);
                SuperSDKMessager.sendMessage(3, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(hashMap));
            } else if (this.deviceKey.contains("GPU")) {
                Intent intent2 = new Intent(this.activity, GLSurfaceActivity.class);
                intent2.putExtra("DeviceInfoType", "DeviceInfoUnity");
                this.activity.startActivityForResult(intent2, 9172);
            } else {
                // A key that is not in the device map gets no reply at all.
                Map<String, String> map = new HashMap<>();
                DeviceUtil.setInfoData(this.activity, map);
                if (map.containsKey(this.deviceKey)) {
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put(this.deviceKey, map.get(this.deviceKey));
                    SuperSDKMessager.sendMessage(3, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(hashMap2));
                }
            }
        }
    }

    @Subscribe
    public void activityResult(ActivityResultEvent activityResultEvent) {
        // request_code must parse as an int or this throws. Codes other than 9171 and 9172 are
        // ignored.
        int parseInt = Integer.parseInt(activityResultEvent.getData("request_code"));
        if (parseInt == 9171) {
            int parseInt2 = Integer.parseInt(activityResultEvent.getData("result_code"));
            Intent intent = (Intent) activityResultEvent.getObjData("intent_data");
            // 9170 is the result code GLSurfaceActivity sets for the Unity type. Any other result,
            // such as a back press, sends nothing.
            if (9170 == parseInt2) {
                String stringExtra = intent.getStringExtra("GPUModel");
                String stringExtra2 = intent.getStringExtra("GPUShader");
                String stringExtra3 = intent.getStringExtra("GPUVersion");
                Map<String, String> hashMap = new HashMap<>();
                // Reuses the activity saved by the earlier DeviceInfoget event.
                DeviceUtil.setInfoData(this.activity, hashMap);
                hashMap.put("GPUModel", stringExtra);
                hashMap.put("GPUShader", stringExtra2);
                hashMap.put("GPUVersion", stringExtra3);
                LogUtil.d(JSONUtil.mapToJsonStr(hashMap));
                SuperSDKMessager.sendMessage(3, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(hashMap));
            }
        } else if (parseInt == 9172) {
            int parseInt3 = Integer.parseInt(activityResultEvent.getData("result_code"));
            Intent intent2 = (Intent) activityResultEvent.getObjData("intent_data");
            if (9170 == parseInt3) {
                String stringExtra4 = intent2.getStringExtra("GPUModel");
                String stringExtra5 = intent2.getStringExtra("GPUShader");
                String stringExtra6 = intent2.getStringExtra("GPUVersion");
                HashMap hashMap2 = new HashMap();
                hashMap2.put("GPUModel", stringExtra4);
                hashMap2.put("GPUShader", stringExtra5);
                hashMap2.put("GPUVersion", stringExtra6);
                // Only the exact keys GPUModel, GPUShader or GPUVersion get a reply, e.g. a
                // deviceKey of "GPUName" sends nothing.
                if (hashMap2.containsKey(this.deviceKey)) {
                    HashMap hashMap3 = new HashMap();
                    hashMap3.put(this.deviceKey, hashMap2.get(this.deviceKey));
                    SuperSDKMessager.sendMessage(3, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(hashMap3));
                }
            }
        }
    }

    /**
     * Synchronous lookup that never starts GLSurfaceActivity, so GPU keys are only available if
     * the device map already holds them. An exact key match wins over "all", and an unknown key
     * returns "".
     */
    public String getDeviceInfo(String str) {
        if (!StatusManager.isInitSuccess()) {
            LogUtil.e("error:unity请在初始化成功后再调用获取设备信息接口");
            return "error:unity请在初始化成功后再调用获取设备信息接口";
        }
        Activity activity = DataManager.getInstance().getActivity();
        Map<String, String> map = new HashMap<>();
        DeviceUtil.setInfoData(activity, map);
        if (map.containsKey(str)) {
            HashMap hashMap = new HashMap();
            hashMap.put(str, map.get(str));
            return JSONUtil.mapToJsonStr(hashMap);
        } else if ("all".equals(str)) {
            return JSONUtil.mapToJsonStr(map);
        } else {
            return "";
        }
    }
}
