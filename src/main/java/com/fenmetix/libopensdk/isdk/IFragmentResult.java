package com.fenmetix.libopensdk.isdk;

import java.util.Map;

/**
 * A page that takes the parameters of the event that opened it.
 */
public interface IFragmentResult {

    void withStrMap(Map<String, String> strMap);

    void withObjMap(Map<String, Object> objMap);
}
