/*
 * Receives device information serialized as a JSON string from a map.
 */
package com.fenmetix.supersdk.deviceinfo;

public interface IDeviceInfoListener {
    void deviceCallback(String deviceinfo);
}
