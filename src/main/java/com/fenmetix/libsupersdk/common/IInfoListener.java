package com.fenmetix.libsupersdk.common;

import com.fenmetix.libsupersdk.model.AResData;

/**
 * Gets a server answer, on the main thread.
 */
public interface IInfoListener {
    void onGotInfo(AResData data);
}
