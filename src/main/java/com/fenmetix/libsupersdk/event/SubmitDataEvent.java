package com.fenmetix.libsupersdk.event;

import java.util.Map;

/**
 * The role data that the game submits, e.g. ext, roleId, roleName, zoneName.
 */
public class SubmitDataEvent extends BaseEvent {
    public SubmitDataEvent(Map<String, String> data) {
        this.values = data;
    }

    public Map<String, String> getData() {
        return values;
    }
}
