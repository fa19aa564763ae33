package com.fenmetix.opensdk.bind.ui;

import com.fenmetix.libopensdk.architecture.ui.IUiView;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

/**
 * The bind code page: the code's countdown and the bind's outcome.
 */
public interface LoginView extends IUiView {

    void captchaDuration(long duration);

    void resetCaptcha();

    void bindSuccess(UserResponse user);

    void bindCancel(UserResponse user);

    void bindFail(ApiError error);
}
