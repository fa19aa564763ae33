package com.fenmetix.libopensdk.event;

import java.util.Map;

/**
 * Asks the login activity to show a fragment of fragmentClass with the string and object parameters.
 */
public class FragmentEvent {
    public Class<?> fragmentClass;
    public Map<String, String> data;
    public Map<String, Object> objData;
}
