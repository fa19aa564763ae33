package com.fenmetix.libsupersdk;

import android.app.Activity;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.event.BaseEvent;
import com.fenmetix.libsupersdk.event.EnterPlatformEvent;
import com.fenmetix.libsupersdk.event.InitEvent;
import com.fenmetix.libsupersdk.event.LoginEvent;
import com.fenmetix.libsupersdk.event.PayEvent;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.event.SubmitDataEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.SuperSDKMessager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the game's scripts call (static methods with string arguments, as Unity's
 * AndroidJavaClass calls them); each call becomes its event on the bus for the plugins.
 */
public class SuperSDK {
    /**
     * The plugin objects made when the game activity is created.
     */
    static final String[] PLUGINS = {
            "com.fenmetix.supersdk.plugin.AndCheckPhone",
            "com.fenmetix.supersdk.plugin.AndCheckPermission",
            "com.fenmetix.supersdk.plugin.AndDeviceInfo",
            "com.fenmetix.supersdk.plugin.AndNotchScreen",
            "com.fenmetix.supersdk.plugin.AndGameController",
            "com.fenmetix.supersdk.plugin.AndJPushGoogle",
            "com.fenmetix.supersdk.plugin.AndWangYiNHP",
            "com.fenmetix.supersdk.plugin.AndUserAgreed",
            "com.fenmetix.supersdk.plugin.AndWebView",
            "com.fenmetix.supersdk.plugin.AndOpenSDKV3",
    };
    private static final List<Object> plugins = new ArrayList<>();

    /**
     * unityObj gets the user and pay results; appId and appSecret are the SuperSDK app's.
     */
    public static void init(String unityObj, String appId, String appSecret, String channelId) {
        SuperSDKMessager.setUnityObj(unityObj);
        DataManager.getInstance().init(appId, appSecret, channelId);
        HttpManager.getSubmitConfig(new IInfoListener() {
            @Override
            public void onGotInfo(AResData data) {
                LogUtil.d("submit config: " + (data.isOk() ? data.getDataMap() : data.getMsg()));
            }
        });
        post(new InitEvent());
    }

    public static void login() {
        post(new LoginEvent());
    }

    /**
     * payJson: product_id, product_name, order_amount, currency_type, cp_order_id, ext.
     */
    public static void pay(String payJson) {
        Map<String, String> data = parse(payJson);
        if (data != null) {
            post(new PayEvent(data));
        }
    }

    /**
     * roleJson: ext ("CreateRole", "login", ...), roleId, roleName, zoneName.
     */
    public static void submitData(String roleJson) {
        Map<String, String> data = parse(roleJson);
        if (data != null) {
            post(new SubmitDataEvent(data));
        }
    }

    public static void enterPlatform() {
        post(new EnterPlatformEvent());
    }

    /**
     * paramsJson holds the plugin's parameters, with UNITY_OBJ and UNITY_PLUGIN_CALLBACK naming
     * where its answer goes.
     */
    public static void callPlugin(String type, String paramsJson) {
        Map<String, String> params = parse(paramsJson);
        if (params == null) {
            return;
        }
        PluginEvent event = new PluginEvent();
        event.setType(type);
        event.setParam(params);
        post(event);
    }

    /**
     * Unregisters the plugin objects; the next game activity makes new ones.
     */
    public static void release() {
        for (Object plugin : plugins) {
            BusProvider.getInstance().unregister(plugin);
        }
        plugins.clear();
    }

    /**
     * Makes each plugin of the list that loads; one that doesn't is skipped.
     */
    static void createPlugins() {
        release();
        for (String name : PLUGINS) {
            try {
                plugins.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                LogUtil.e("plugin " + name + " skipped: " + e);
            }
        }
    }

    static boolean post(BaseEvent event) {
        Activity activity = DataManager.getInstance().getActivity();
        event.setContext(activity);
        return BusProvider.getInstance().post(event);
    }

    /**
     * A JSON object's values as strings; "" or null gives an empty map, bad JSON null.
     */
    private static Map<String, String> parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new HashMap<>();
        }
        try {
            return JSONUtil.getMapFromJSONObj(new JSONObject(json));
        } catch (JSONException e) {
            LogUtil.e("not a JSON object: " + json);
            return null;
        }
    }
}
