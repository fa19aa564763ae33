/*
 * Answers the "CheckPhoneGet" plugin event with a JSON object whose "isSimulator" entry is the
 * string "true" or "false", as judged by CheckPhoneUtil from the absence of a light sensor. The
 * reply goes to the Unity object and callback named in the event.
 */
package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.os.Looper;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.SuperSDKMessager;
import com.fenmetix.supersdk.phoneutil.CheckPhoneUtil;

import java.util.HashMap;
import java.util.Map;

public class AndCheckPhone {
    private static final String CHECK_PHONE = "CheckPhoneGet";
    private static final String IS_SIMULATOR = "isSimulator";

    /**
     * Bus registration happens only when the instance is constructed on the main thread; otherwise
     * the instance never handles the event.
     */
    public AndCheckPhone() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d("AndCheckPhone实例化操作在android主线程中调用event bus");
            BusProvider.getInstance().register(this);
            return;
        }
        LogUtil.d("AndCheckPhone实例化操作在android子线程中调用, 不会触发event bus");
    }

    @Subscribe
    public void checkPhone(PluginEvent pluginEvent) {
        if (CHECK_PHONE.equals(pluginEvent.getType())) {
            Activity activity = (Activity) pluginEvent.getContext();
            String unityObj = pluginEvent.getParams("UNITY_OBJ");
            String unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK");
            // Both branches send a map with the single isSimulator entry and differ only in its
            // string value.
            if (CheckPhoneUtil.isSimulator(activity)) {
                LogUtil.d("检测到模拟器");
                Map<String, String> result = new HashMap<>();
                result.put(IS_SIMULATOR, "true");
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, JSONUtil.mapToJsonStr(result));
                return;
            }
            LogUtil.d("检测到真机");
            Map<String, String> result = new HashMap<>();
            result.put(IS_SIMULATOR, "false");
            SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, JSONUtil.mapToJsonStr(result));
        }
    }
}
