package com.fenmetix.libsupersdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data the SDK keeps while the game runs: values by key and the submit config from the server.
 */
public class DataHelper {
    private static final DataHelper INSTANCE = new DataHelper();
    private final Map<String, String> keyData = new ConcurrentHashMap<>();
    private Map<String, String> submitConfig;

    public static DataHelper instance() {
        return INSTANCE;
    }

    /**
     * A null value removes the key.
     */
    public void setKeyData(String key, String value) {
        if (value == null) {
            keyData.remove(key);
        } else {
            keyData.put(key, value);
        }
    }

    public String getDataByKey(String key) {
        return keyData.get(key);
    }

    /**
     * Null until the server's submit config has been received.
     */
    public Map<String, String> getSubmitConfig() {
        return submitConfig;
    }

    public void setSubmitConfig(Map<String, String> submitConfig) {
        this.submitConfig = submitConfig;
    }
}
