package com.fenmetix.opensdk.ui;

import android.webkit.JavascriptInterface;

import com.fenmetix.libopensdk.base.JSHook;

import java.lang.ref.WeakReference;

public class TwitterJSHook extends JSHook {

    private WeakReference<TwitterLoginFragment> fragmentWeakReference;

    /**
     * Held weakly so the script bridge does not keep the fragment alive after it closes.
     */
    TwitterJSHook(TwitterLoginFragment fragment) {
        fragmentWeakReference = new WeakReference<>(fragment);
    }

    @JavascriptInterface
    public void onSuccess(String oauthToken, String oauthVerifier) {
        // Page script calls this through the "router" object added in TwitterLoginFragment.
        // Once the fragment is closed and collected, there is no one left to sign in.
        TwitterLoginFragment fragment = fragmentWeakReference.get();
        if (fragment != null) {
            fragment.loginCheck(oauthToken, oauthVerifier);
        }
    }
}
