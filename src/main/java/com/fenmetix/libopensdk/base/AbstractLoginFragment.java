package com.fenmetix.libopensdk.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.isdk.FragmentBridge;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

/**
 * A page of the login activity. Its host must implement FragmentBridge: navigation and sign-in results go there.
 * The page's settings come with its arguments: "back_button", "close_button", "check_status" ("true"/"false") and
 * {@link #PREVIOUS_PAGE} (the name of the UIPageType that sent the user here).
 */
public abstract class AbstractLoginFragment extends BaseFragment implements ILoginView {

    public static final String PREVIOUS_PAGE = "previous_page";

    private FragmentBridge mFragmentBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof FragmentBridge)) {
            throw new ClassCastException("Hosting Activity must implement FragmentBridge");
        }
        mFragmentBridge = (FragmentBridge) getActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A kept (retained) page is attached again, without onCreate, to the activity that
        // replaces its old one after a configuration change: the bridge follows it.
        if (mFragmentBridge != null && context instanceof FragmentBridge) {
            mFragmentBridge = (FragmentBridge) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFragmentBridge != null) {
            mFragmentBridge.setCurrentFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mFragmentBridge != null) {
            mFragmentBridge.setCurrentFragment(this);
        }
    }

    @Override
    public void initData() {
    }

    public FragmentBridge getBridge() {
        return mFragmentBridge;
    }

    public boolean isShowBackBtn() {
        return "true".equals(getArgsFromBundle("back_button"));
    }

    public boolean isShowCloseBtn() {
        return "true".equals(getArgsFromBundle("close_button"));
    }

    public boolean isCheckContract() {
        return "true".equals(getArgsFromBundle("check_status"));
    }

    /**
     * The page that sent the user here, or null when none was given.
     */
    public UIPageType getPreviousPage() {
        String name = getArgsFromBundle(PREVIOUS_PAGE);
        return TextUtils.isEmpty(name) ? null : UIPageType.valueOf(name);
    }

    @Override
    public boolean onBackImmediate() {
        return mFragmentBridge != null && mFragmentBridge.onBackImmediate();
    }

    @Override
    public void onBack() {
        if (mFragmentBridge != null) {
            mFragmentBridge.onBack();
        }
    }

    @Override
    public void onClose() {
        if (mFragmentBridge != null) {
            mFragmentBridge.onClose();
        }
    }

    @Override
    public void onLoginSuccess(UserResponse userResponse) {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginSuccess(userResponse);
        }
    }

    @Override
    public void onLoginFail(ApiError error) {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginFail(error);
        }
    }

    @Override
    public void onLoginCancel() {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginCancel();
        }
    }

    @Override
    public void onLoginWaiting(String msg) {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginWaiting(msg);
        }
    }
}
