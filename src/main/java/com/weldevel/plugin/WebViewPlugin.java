package com.weldevel.plugin;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The web view that WeldevelPlugin lays over the game activity's window. load: pages are loaded
 * in overview mode (zoomed out to the view's width); color: the background colour (0 is clear).
 */
public class WebViewPlugin extends WebView {

    public WebViewPlugin(Activity activity, boolean load, int color) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setUseWideViewPort(load);
        settings.setLoadWithOverviewMode(load);
        setBackgroundColor(color);
    }

    /**
     * Pages run their scripts and open their links in this view. It starts at the full screen
     * size until setWebLayoutParams places it.
     */
    public void init(Activity activity, int width, int height) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebLayoutParams(0, 0, 0, 0, width, height);
    }

    /**
     * Places the view at the top-left margins given, with the size given.
     */
    public void setWebLayoutParams(int left, int top, int right, int bottom, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    /**
     * Removes the view from the window and frees it.
     */
    public void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        destroy();
    }
}
