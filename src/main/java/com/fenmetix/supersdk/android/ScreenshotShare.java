/*
 * A singleton that starts a screenshot share and later passes the share result to a listener. Only
 * one listener is kept, in a static field, so each new request replaces the previous listener.
 */
package com.fenmetix.supersdk.android;

import android.app.Activity;

import com.fenmetix.supersdk.listener.ShareListener;
import com.fenmetix.supersdk.listener.ShortUrlListener;
import com.fenmetix.supersdk.util.ScreenShotUtil;

public class ScreenshotShare {
    private static ShareListener shareListener;

    private static class HolderClass {
        private static final ScreenshotShare instance = new ScreenshotShare();
    }

    public static ScreenshotShare getInstance() {
        return HolderClass.instance;
    }

    public void screenshotShare(Activity activity, String fileName, String type, ShareListener listener) {
        ScreenShotUtil.screenShotShare(activity, fileName, type);
        // A result reported while no listener has been set is dropped by setShareResult.
        shareListener = listener;
    }

    public void setShareResult(String result) {
        if (shareListener != null) {
            shareListener.onShareCallback(result);
        }
    }

    /**
     * The listener is handed straight to ScreenShotUtil and is not stored here.
     */
    public void getQrCodeUrl(Activity activity, String url, final ShortUrlListener shortUrlListener) {
        ScreenShotUtil.getQrCodeUrl(activity, url, shortUrlListener);
    }

}
