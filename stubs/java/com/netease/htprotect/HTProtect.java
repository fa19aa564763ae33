/*
 * Stand-in for NetEase's HTProtect game protection client (com.netease.htprotect.HTProtect): the
 * protection service cannot be had here. It checks and keeps the game key given to init and the
 * role reported after login, and logs both; no protection check is run on this device.
 */
package com.netease.htprotect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HTProtect {
    private static final String TAG = "HTProtect";
    private static String gameKey;
    private static String roleInfo;

    /** Returns 0 when started, -1 for a missing context or an empty game key. */
    public static int init(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "init failed: empty game key");
            return -1;
        }
        gameKey = key;
        Log.i(TAG, "init with game key " + key);
        return 0;
    }

    /** Returns 0 when the role is kept, -1 before a successful init. */
    public static int setRoleInfo(Context context, String roleId, String roleName, String uid,
                                  String serverName, String extra) {
        if (gameKey == null) {
            Log.e(TAG, "setRoleInfo before init");
            return -1;
        }
        try {
            roleInfo = new JSONObject().put("roleId", roleId).put("roleName", roleName).put("uid", uid)
                    .put("serverName", serverName).put("extra", extra).toString();
        } catch (JSONException e) {
            return -1;
        }
        Log.i(TAG, "role " + roleInfo);
        return 0;
    }

    /** The role last kept, as JSON; what the protection service would have been told. */
    public static String getRoleInfo() {
        return roleInfo;
    }
}
