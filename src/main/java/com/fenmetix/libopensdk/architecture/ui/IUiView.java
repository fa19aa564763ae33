package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;

/**
 * A page of the login activity: navigation, messages and progress.
 */
public interface IUiView extends BaseView {

    boolean onBackImmediate();

    void onBack();

    void onClose();

    void showMsg(ApiError error);

    void showProgress();

    void hideProgress();
}
