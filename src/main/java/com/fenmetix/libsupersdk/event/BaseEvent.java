/*
 * Holds the context and two separate key-value maps that every bus event inherits, so a key stored
 * with putData is never seen by getObjData, and a key stored with putObjData is never seen by
 * getData.
 */
package com.fenmetix.libsupersdk.event;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What every bus event carries: the context it concerns, string data and object data by key.
 */
public class BaseEvent {
    private Context context;
    /**
     * Protected and non-final so that subclasses such as PayEvent can replace it with the caller's
     * own map.
     */
    protected Map<String, String> values = new HashMap<>();
    private final Map<String, Object> objData = new HashMap<>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getData(String key) {
        return values.get(key);
    }

    public void putData(String key, String value) {
        values.put(key, value);
    }

    public Object getObjData(String key) {
        return objData.get(key);
    }

    public void putObjData(String key, Object value) {
        objData.put(key, value);
    }
}
