package com.fenmetix.libopensdk.isdk;

/**
 * The user asked to switch account while a sign-in was running.
 */
public interface ISwitchAccountListener {
    void onSwitch();
}
