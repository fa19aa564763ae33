/*
 * Handles the "AndroidCheckPermission" plugin event: it turns a comma-separated list of short
 * permission names into full Android permission names, requests them at runtime, and reports a
 * code and message to the Unity object named in the event. The event handler stores the activity
 * and the Unity target in fields, and the asynchronous permission callbacks read them later
 * through permissionCallback.
 */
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

public class AndCheckPermission {
    private static final String PERMISSION = "permission";
    private static final String RESULT_CODE = "code";
    private static final String RESULT_MESSAGE = "message";
    private static final String TYPE_CHECK_PERMISSION = "AndroidCheckPermission";
    private Activity mActivity;
    private String unityObj;
    private String unityPluginCallback;

    /**
     * Registration happens only on the main thread; an instance built on another thread never
     * receives plugin events.
     */
    public AndCheckPermission() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void checkPermission(PluginEvent pluginEvent) {
        String[] permissions;
        // Every plugin event reaches this subscriber, so events of any other type are ignored
        // here.
        if (TYPE_CHECK_PERMISSION.equals(pluginEvent.getType())) {
            this.mActivity = (Activity) pluginEvent.getContext();
            this.unityObj = pluginEvent.getParams("UNITY_OBJ");
            this.unityPluginCallback = pluginEvent.getParams("UNITY_PLUGIN_CALLBACK");
            String permissionNames = pluginEvent.getParams(PERMISSION);
            // For example "CAMERA,RECORD_AUDIO" becomes android.permission.CAMERA and
            // android.permission.RECORD_AUDIO; a single name with no comma gets the same prefix in
            // the else branch.
            if (permissionNames.contains(",")) {
                permissions = permissionNames.split(",");
                for (int i = 0; i < permissions.length; i++) {
                    permissions[i] = "android.permission." + permissions[i];
                }
            } else {
                permissions = new String[]{"android.permission." + permissionNames};
            }
            // Runtime requests exist from API 23 on and only for apps targeting 23 or higher, so
            // otherwise success code "0" is reported at once and nothing is requested.
            if (Build.VERSION.SDK_INT < 23 || this.mActivity.getApplicationInfo().targetSdkVersion < 23) {
                LogUtil.d("安卓版本低于6.0或targetversion小于23，无需动态申请");
                permissionCallback("0", "安卓版本低于6.0或targetversion小于23，无需动态申请");
                return;
            }
            doRequestPermission(permissions);
        }
    }

    private void doRequestPermission(String[] permissions) {
        // A grant is reported with code "0" and a denial with "-1".
        PermissionHandle.with(this.mActivity).permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                AndCheckPermission.this.permissionCallback("0", "用户已同意权限");
            }

            @Override
            public void noPermission(List<String> denied, boolean all) {
                AndCheckPermission.this.permissionCallback("-1", "用户拒绝授予权限，重新申请");
            }
        });
    }

    private void permissionCallback(String code, String message) {
        Map<String, String> result = new HashMap<>();
        result.put(RESULT_CODE, code);
        result.put(RESULT_MESSAGE, message);
        LogUtil.d("请求权限结果：" + JSONUtil.mapToJsonStr(result));
        // The result is always logged, but it is sent only when both the Unity object name and the
        // callback name are non-empty.
        if (TextUtils.isEmpty(this.unityObj) || TextUtils.isEmpty(this.unityPluginCallback)) {
            return;
        }
        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, this.unityObj, this.unityPluginCallback, JSONUtil.mapToJsonStr(result));
    }
}
