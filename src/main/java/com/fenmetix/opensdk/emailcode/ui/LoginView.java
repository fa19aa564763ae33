package com.fenmetix.opensdk.emailcode.ui;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.model.ApiError;

/**
 * The captcha page as its presenter sees it.
 */
public interface LoginView extends ILoginView {

    void showProgress();

    void hideProgress();

    /**
     * The captcha went out; another can be asked for after duration milliseconds.
     */
    void captchaDuration(long duration);

    /**
     * Lets the user ask for a captcha again.
     */
    void resetCaptcha();

    void showMsg(ApiError error);
}
