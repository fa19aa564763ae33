package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

/**
 * Receives the result of one sign-in.
 */
public interface ILoginView extends BaseView {

    void onLoginSuccess(UserResponse userResponse);

    void onLoginFail(ApiError error);

    void onLoginCancel();

    void onLoginWaiting(String msg);
}
