/*
 * Serves device information to Unity, either through the "DeviceInfoget" plugin event or
 * synchronously through getDeviceInfo(String). Ordinary keys are answered from
 * DeviceUtil.setInfoData. GPU keys need GLSurfaceActivity, so the event handler launches it for a
 * result, and activityResult completes the reply when the activity returns with code 9170. The
 * Unity target, activity and requested key are kept in fields between those two calls, so a new
 * request made before the result arrives replaces them.
 */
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

public class AndDeviceInfo {
    /**
     * Saved by getDeviceInfo(PluginEvent) and read again in activityResult, which otherwise has no
     * reference to the requesting activity.
     */
    private Activity activity;
    private String deviceKey;
    private String unityObj;
    private String unityPluginCallback;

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
            // Before initialisation succeeds, the error text is sent to Unity as the callback
            // payload in place of JSON.
            if (!StatusManager.isInitSuccess()) {
                LogUtil.e("error:unity请在初始化成功后再调用获取设备信息接口");
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, this.unityObj, this.unityPluginCallback, "error:unity请在初始化成功后再调用获取设备信息接口");
                return;
            }
            this.activity = (Activity) pluginEvent.getContext();
            this.deviceKey = pluginEvent.getParams("deviceKey");
            // "allGPU" must be tested before the contains("GPU") branch, because it contains "GPU"
            // and would otherwise get a single-key reply.
            if ("allGPU".equals(this.deviceKey)) {
                Intent intent = new Intent(this.activity, GLSurfaceActivity.class);
                intent.putExtra("DeviceInfoType", "DeviceInfoUnity");
                // Request code 9171 marks a full reply: all device info plus the three GPU
                // entries.
                this.activity.startActivityForResult(intent, 9171);
            } else if ("all".equals(this.deviceKey)) {
                HashMap<String, String> deviceInfo = new HashMap<>();
                DeviceUtil.setInfoData(this.activity, deviceInfo);
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(deviceInfo));
            } else if (this.deviceKey.contains("GPU")) {
                Intent intent = new Intent(this.activity, GLSurfaceActivity.class);
                intent.putExtra("DeviceInfoType", "DeviceInfoUnity");
                this.activity.startActivityForResult(intent, 9172);
            } else {
                Map<String, String> deviceInfo = new HashMap<>();
                DeviceUtil.setInfoData(this.activity, deviceInfo);
                // An unknown key sends nothing, so the Unity callback is not called for it.
                if (deviceInfo.containsKey(this.deviceKey)) {
                    Map<String, String> result = new HashMap<>();
                    result.put(this.deviceKey, deviceInfo.get(this.deviceKey));
                    SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(result));
                }
            }
        }
    }

    @Subscribe
    public void activityResult(ActivityResultEvent activityResultEvent) {
        // Every activity result on the bus arrives here; only request codes 9171 and 9172 are
        // handled, and the rest are ignored.
        int requestCode = Integer.parseInt(activityResultEvent.getData("request_code"));
        if (requestCode == 9171) {
            int resultCode = Integer.parseInt(activityResultEvent.getData("result_code"));
            Intent intent = (Intent) activityResultEvent.getObjData("intent_data");
            // 9170 is the code GLSurfaceActivity sets for the "DeviceInfoUnity" type; any other
            // result code sends nothing.
            if (9170 == resultCode) {
                String gpuModel = intent.getStringExtra("GPUModel");
                String gpuShader = intent.getStringExtra("GPUShader");
                String gpuVersion = intent.getStringExtra("GPUVersion");
                Map<String, String> deviceInfo = new HashMap<>();
                // Device info is collected again here, at result time, using the activity saved
                // with the request.
                DeviceUtil.setInfoData(this.activity, deviceInfo);
                deviceInfo.put("GPUModel", gpuModel);
                deviceInfo.put("GPUShader", gpuShader);
                deviceInfo.put("GPUVersion", gpuVersion);
                LogUtil.d(JSONUtil.mapToJsonStr(deviceInfo));
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(deviceInfo));
            }
        } else if (requestCode == 9172) {
            int resultCode = Integer.parseInt(activityResultEvent.getData("result_code"));
            Intent intent = (Intent) activityResultEvent.getObjData("intent_data");
            if (9170 == resultCode) {
                String gpuModel = intent.getStringExtra("GPUModel");
                String gpuShader = intent.getStringExtra("GPUShader");
                String gpuVersion = intent.getStringExtra("GPUVersion");
                Map<String, String> gpuInfo = new HashMap<>();
                gpuInfo.put("GPUModel", gpuModel);
                gpuInfo.put("GPUShader", gpuShader);
                gpuInfo.put("GPUVersion", gpuVersion);
                // GPU keys are filtered against the three entries; for example, deviceKey
                // "GPUVersion" yields only the GPUVersion value.
                if (gpuInfo.containsKey(this.deviceKey)) {
                    Map<String, String> result = new HashMap<>();
                    result.put(this.deviceKey, gpuInfo.get(this.deviceKey));
                    SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(result));
                }
            }
        }
    }

    /**
     * Synchronous lookup that returns JSON text: one entry for a known key, the whole map for
     * "all", an error string before initialisation, and "" otherwise. GPU keys are not covered
     * because no GL surface is used here.
     */
    public String getDeviceInfo(String deviceKey) {
        if (!StatusManager.isInitSuccess()) {
            LogUtil.e("error:unity请在初始化成功后再调用获取设备信息接口");
            return "error:unity请在初始化成功后再调用获取设备信息接口";
        }
        Activity activity = DataManager.getInstance().getActivity();
        Map<String, String> map = new HashMap<>();
        DeviceUtil.setInfoData(activity, map);
        if (map.containsKey(deviceKey)) {
            Map<String, String> result = new HashMap<>();
            result.put(deviceKey, map.get(deviceKey));
            return JSONUtil.mapToJsonStr(result);
        } else if ("all".equals(deviceKey)) {
            return JSONUtil.mapToJsonStr(map);
        } else {
            return "";
        }
    }
}
