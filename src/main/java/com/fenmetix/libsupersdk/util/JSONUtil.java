package com.fenmetix.libsupersdk.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtil {
    /**
     * Values are written with their JSON type; a null value is left out.
     */
    public static String mapToJsonStr(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    LogUtil.e("JSON put failed: " + entry.getKey());
                }
            }
        }
        return json.toString();
    }

    /**
     * Every value of the object's first level as a string (nested objects as their JSON text).
     */
    public static HashMap<String, String> getMapFromJSONObj(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : String.valueOf(json.opt(key)));
        }
        return map;
    }
}
