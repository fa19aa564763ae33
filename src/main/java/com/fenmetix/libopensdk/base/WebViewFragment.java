package com.fenmetix.libopensdk.base;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * Shows the web page of the "url" parameter; a later "url" (the same page object reused) loads that page.
 */
public class WebViewFragment extends AbstractLoginFragment {

    protected WebView mWebView;

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_web_page;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(v -> onBack());
        mWebView = rootView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        intercept(mWebView);
        String url = getArgsFromBundle("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void withStrMap(Map<String, String> strMap) {
        super.withStrMap(strMap);
        String url = strMap.get("url");
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Called before the page loads, e.g. to add the page's JavaScript interfaces.
     */
    public void intercept(WebView webView) {
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
