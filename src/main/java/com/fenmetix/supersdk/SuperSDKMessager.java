package com.fenmetix.supersdk;

import android.text.TextUtils;

import com.fenmetix.libsupersdk.util.LogUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Sends the SDK's answers to the game through UnityPlayer.UnitySendMessage.
 */
public class SuperSDKMessager {
    public static final int TYPE_USER = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_PLUGIN = 3;

    private static String unityObj;

    /**
     * The game object that gets user and pay results (given to SuperSDK.init).
     */
    public static void setUnityObj(String obj) {
        unityObj = obj;
    }

    /**
     * A plugin answer (type 3) goes to the given object and method. User (1) and pay (2) results
     * go, unless an object and method are given, to the init object's "onUserResult" or
     * "onPayResult". Without an object or method nothing is sent.
     */
    public static void sendMessage(int type, String obj, String method, String msg) {
        if (type == TYPE_USER || type == TYPE_PAY) {
            if (TextUtils.isEmpty(obj)) {
                obj = unityObj;
            }
            if (TextUtils.isEmpty(method)) {
                method = type == TYPE_USER ? "onUserResult" : "onPayResult";
            }
        }
        if (TextUtils.isEmpty(obj) || TextUtils.isEmpty(method)) {
            LogUtil.e("no Unity object or method for message (type " + type + "): " + msg);
            return;
        }
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }
}
