package com.fenmetix.libsupersdk.model;

import com.fenmetix.libsupersdk.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A SuperSDK server answer: {"status":"ok"|..., "msg":..., "data":{...}}, plus extras that the
 * SDK adds on the way to the game.
 */
public class AResData {
    protected boolean ok;
    protected int code;
    protected String msg = "";
    protected Map<String, String> data = new HashMap<>();
    private final Map<String, String> extras = new HashMap<>();

    protected AResData() {
    }

    /**
     * An answer that is no JSON object, or null, is a failed one.
     */
    public AResData(String response) {
        if (response == null) {
            msg = "no response";
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            ok = "ok".equals(json.optString("status"));
            msg = json.optString("msg");
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                data = JSONUtil.getMapFromJSONObj(dataJson);
            }
        } catch (JSONException e) {
            msg = "bad response: " + response;
        }
    }

    public boolean isOk() {
        return ok;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData(String key) {
        return data.get(key);
    }

    public Map<String, String> getDataMap() {
        return data;
    }

    public void setExtra(String key, String value) {
        extras.put(key, value);
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
