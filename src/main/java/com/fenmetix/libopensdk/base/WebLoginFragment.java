package com.fenmetix.libopensdk.base;

/**
 * A sign-in web page: the page's script answers through a JavaScript interface added in intercept(), and the
 * result goes to the login activity with onLoginSuccess / onLoginFail.
 */
public abstract class WebLoginFragment extends WebViewFragment {
}
