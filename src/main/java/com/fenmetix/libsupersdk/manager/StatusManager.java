/*
 * Holds one process-wide init flag; it is volatile so that a write on one thread is visible to
 * reads on other threads.
 */
package com.fenmetix.libsupersdk.manager;

public class StatusManager {
    private static volatile boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void setInitSuccess(boolean success) {
        initSuccess = success;
    }
}
