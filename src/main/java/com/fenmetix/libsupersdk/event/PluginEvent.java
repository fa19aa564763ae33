package com.fenmetix.libsupersdk.event;

import java.util.Map;

/**
 * A plugin call: its type and its string parameters, which include UNITY_OBJ and
 * UNITY_PLUGIN_CALLBACK when the game wants an answer.
 */
public class PluginEvent extends BaseEvent {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParams(String key) {
        return values.get(key);
    }

    public Map<String, String> getParams() {
        return values;
    }

    public void setParam(Map<String, String> params) {
        this.values = params;
    }
}
