package com.fenmetix.libopensdk.base;

import android.webkit.JavascriptInterface;

/**
 * Base of the JavaScript interfaces of the SDK's web pages; exit() is what a page calls to close.
 */
public class JSHook {

    @JavascriptInterface
    public void exit() {
    }
}
