package com.fenmetix.supersdk.listener;

/**
 * Gets the notch data as one JSON object string.
 */
public interface NotchDataListener {
    void setNotchData(String notchData);
}
