/*
 * Builds a non-cancelable dialog in code, showing a progress bar beside the supersdk_loading
 * string, over the activity held by DataManager. It keeps that dialog so that dismissLoadingDialog
 * can close it. Only one dialog is tracked at a time. Calls belong on the main thread, because
 * they create and show views.
 */
package com.fenmetix.libsupersdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.AndroidUtil;

/**
 * The SDK's loading dialog over the game activity.
 */
public class UIManager {
    private static final UIManager INSTANCE = new UIManager();
    private Dialog loadingDialog;

    public static UIManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows one loading dialog; a second call while it shows does nothing.
     */
    public void showLoadingDialog() {
        Activity activity = DataManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels: on a screen of density 2.0 the padding is 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(AndroidUtil.getStringResource(activity, "supersdk_loading"));
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        loadingDialog = new Dialog(activity, AndroidUtil.getIdentifier(activity, "super_dialog_style", "style"));
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The reference is cleared even when the dialog is not showing, so the next show
            // builds a fresh dialog.
            loadingDialog = null;
        }
    }
}
