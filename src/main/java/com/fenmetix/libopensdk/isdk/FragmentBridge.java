package com.fenmetix.libopensdk.isdk;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.architecture.ui.IUiView;
import com.fenmetix.libopensdk.model.UserResponse;

/**
 * What the login pages ask of the activity that holds them: navigation, sign-in and bind results.
 */
public interface FragmentBridge extends IUiView, ILoginView {

    void setCurrentFragment(Fragment currentFragment);

    void bindSuccess(UserResponse userResponse);

    void bindCancel(UserResponse userResponse);

    void bindFail(String msg);
}
