package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.permission.OnPermission;
import com.fenmetix.libsupersdk.permission.PermissionHandle;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.SuperSDKMessager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles "AndroidCheckPermission" plugin events by requesting runtime permissions. The result is
 * reported to Unity as JSON with code "0" for granted and "-1" for denied.
 */
public class AndCheckPermission {
    private static final String PERMISSION = "permission";
    private static final String RESULT_CODE = "code";
    private static final String RESULT_MESSAGE = "message";
    private static final String TYPE_CHECK_PERMISSION = "AndroidCheckPermission";
    private Activity mActivity;
    private String unityObj;
    private String unityPluginCallback;

    /**
     * Registers on the event bus only when built on the main thread; otherwise it never receives
     * events.
     */
    public AndCheckPermission() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void checkPermission(PluginEvent pluginEvent) {
        String[] strArr;
        if ("AndroidCheckPermission".equals(pluginEvent.getType())) {
            this.mActivity = (Activity) pluginEvent.getContext();
            this.unityObj = pluginEvent.getParams("UNITY_OBJ");
            this.unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK");
            // The permission parameter must be present and must hold bare names. Commas separate
            // names and nothing is trimmed, e.g. "CAMERA,RECORD_AUDIO" becomes
            // android.permission.CAMERA and android.permission.RECORD_AUDIO.
            String params = pluginEvent.getParams(PERMISSION);
            if (params.contains(",")) {
                strArr = params.split(",");
                for (int i = 0; i < strArr.length; i++) {
                    strArr[i] = "android.permission." + strArr[i];
                }
            } else {
                strArr = new String[]{"android.permission." + params};
            }
            // Runtime permissions exist only from API 23, and only for apps targeting 23 or
            // higher. Below that, success is reported without asking.
            if (Build.VERSION.SDK_INT < 23 || this.mActivity.getApplicationInfo().targetSdkVersion < 23) {
                LogUtil.d("安卓版本低于6.0或targetversion小于23，无需动态申请");
                permissionCallback("0", "安卓版本低于6.0或targetversion小于23，无需动态申请");
                return;
            }
            doRequestPermission(strArr);
        }
    }

    private void doRequestPermission(String[] strArr) {
        PermissionHandle.with(this.mActivity).permission(strArr).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> list, boolean z) {
                AndCheckPermission.this.permissionCallback("0", "用户已同意权限");
            }

            @Override
            public void noPermission(List<String> list, boolean z) {
                AndCheckPermission.this.permissionCallback("-1", "用户拒绝授予权限，重新申请");
            }
        });
    }

    /**
     * Always logs the result, but sends it only when both the Unity object and the callback name
     * are non-empty.
     */
    private void permissionCallback(String str, String str2) {
        Map map = new HashMap();
        map.put(RESULT_CODE, str);
        map.put(RESULT_MESSAGE, str2);
        LogUtil.d("请求权限结果：" + JSONUtil.mapToJsonStr(map));
        if (TextUtils.isEmpty(this.unityObj) || TextUtils.isEmpty(this.unityPluginCallback)) {
            return;
        }
        SuperSDKMessager.sendMessage(3, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(map));
    }
}
