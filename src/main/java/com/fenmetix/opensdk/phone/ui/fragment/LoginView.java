package com.fenmetix.opensdk.phone.ui.fragment;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.architecture.ui.IUiView;

/**
 * The mobile code page: the code's countdown, progress, messages and the sign-in's outcome.
 */
public interface LoginView extends IUiView, ILoginView {

    void captchaDuration(long duration);

    void resetCaptcha();
}
