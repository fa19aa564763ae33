/*
 * Finishes a web-based Twitter sign-in. Page script reaches this fragment through a JavaScript
 * bridge, and loginCheck sends the token pair and a fixed "1.0" value to a presenter. The
 * presenter's callback leads to onLoginSuccess or onLoginFail, and each of these calls
 * onBackImmediate before passing the result to the base class.
 */
package com.fenmetix.opensdk.ui;

import android.webkit.WebView;

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.base.WebLoginFragment;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.opensdk.presenter.impl.TwitterLoginPresenterImpl;

public class TwitterLoginFragment extends WebLoginFragment {

    @Override
    public void intercept(WebView webView) {
        webView.addJavascriptInterface(new TwitterJSHook(this), "router");
    }

    @Override
    public void onLoginSuccess(UserResponse body) {
        // onBackImmediate runs before the base-class handler, and onLoginFail keeps the same
        // order.
        onBackImmediate();
        super.onLoginSuccess(body);
    }

    @Override
    public void onLoginFail(ApiError error) {
        onBackImmediate();
        super.onLoginFail(error);
    }

    /**
     * The second argument receives oauthVerifier from the hook. Each call builds a new presenter.
     */
    void loginCheck(String oauthToken, String oauthVerifier) {
        // The presenter gets the shared executor and main-thread instances, and its callback
        // routes the outcome back into this fragment's overrides.
        new TwitterLoginPresenterImpl(ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance())
                .loginCheck(oauthToken, oauthVerifier, "1.0", new TwitterLoginCheckCallback() {
                    @Override
                    public void onSuccess(UserResponse body) {
                        onLoginSuccess(body);
                    }

                    @Override
                    public void onFail(ApiError error) {
                        onLoginFail(error);
                    }
                });
    }
}
