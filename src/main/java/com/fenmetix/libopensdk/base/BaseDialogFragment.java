/*
 * Base for dialog fragments whose host Activity implements FragmentBridge. The bridge is captured
 * in onCreate, replaced in onAttach when a retained instance moves to a new host, and cleared in
 * onDestroy. Navigation (onBack, onClose) and login results (success, waiting, fail) are forwarded
 * to the bridge, and they do nothing once it is null. onStart, and onHiddenChanged when shown,
 * mark this fragment as the bridge's current one. Subclasses supply the layout id and initView,
 * and onCreateView calls them in that order. Messages appear as long, centred toasts built from
 * the SDK's own toast layout.
 */
package com.fenmetix.libopensdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.isdk.FragmentBridge;
import com.fenmetix.libopensdk.isdk.IFragmentResult;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.LogUtil;

import java.util.Map;

public abstract class BaseDialogFragment extends DialogFragment implements IFragmentResult, ILoginView {
    /**
     * Fragment跳转（入栈与回退）
     */
    protected FragmentBridge mFragmentBridge;
    public View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes without running onCreate again, which
        // is why onAttach has to refresh the bridge.
        setRetainInstance(true);
        // Fragment实现栈管理
        if (!(getActivity() instanceof FragmentBridge)) {
            throw new ClassCastException("Hosting Activity must implement FragmentBridge");
        } else {
            mFragmentBridge = (FragmentBridge) getActivity();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A retained fragment is attached again, without onCreate, to the Activity that replaces
        // its old one after a configuration change: the bridge follows it.
        if (mFragmentBridge != null && context instanceof FragmentBridge) {
            mFragmentBridge = (FragmentBridge) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFragmentBridge != null) {
            // Runs on every start, so after returning from another screen this fragment becomes
            // current again.
            mFragmentBridge.setCurrentFragment(this);
        }
        LogUtil.d("onStart: " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("onStop: " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestory: " + getClass().getSimpleName());
        // From here on, onBack, onClose and the login callbacks become no-ops, and the host
        // Activity is no longer held.
        mFragmentBridge = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            LogUtil.d("显示: " + getClass().getSimpleName());
            if (mFragmentBridge != null) {
                mFragmentBridge.setCurrentFragment(this);
            }
        } else {
            LogUtil.d("隐藏: " + getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(setRootLayoutId(), container, false);
        // A clickable root consumes touches on empty parts of the layout, so they do not reach
        // views beneath it.
        rootView.setClickable(true);
        initView(rootView);
        return rootView;
    }

    /**
     * 返回
     */
    public void onBack() {
        if (mFragmentBridge != null) {
            mFragmentBridge.onBack();
        }
    }

    /**
     * 关闭
     */
    public void onClose() {
        if (mFragmentBridge != null) {
            mFragmentBridge.onClose();
        }
    }

    /**
     * Activity 入栈回调
     */
    @Override
    public void withStrMap(Map<String, String> strMap) {

    }

    /**
     * Activity 入栈回调
     */
    @Override
    public void withObjMap(Map<String, Object> objMap) {

    }

    /**
     * 显示进度loading
     */
    public void showProgress() {

    }

    /**
     * 关闭进度loading
     */
    public void hideProgress() {

    }

    /**
     * 显示提示文字
     */
    public void showMsg(String msg) {
        // Messages are shown only as toasts here; subclasses may override showMsg to display them
        // differently.
        showToast(msg);
    }

    /**
     * 显示提示文字
     */
    public void showToast(String msg) {
        Toast toast = getCustomToast(msg);
        toast.show();
    }

    /**
     * 自定布局提示
     */
    private Toast getCustomToast(String msg) {
        // getActivity() must be non-null, so toasts can only be shown while the fragment is
        // attached.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.opensdk_toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout));
        TextView txv = layout.findViewById(R.id.loging_hint);
        txv.setText(msg);
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        // These flags keep the toast view in fullscreen layout with the navigation and status bars
        // hidden.
        toast.getView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        return toast;
    }

    /**
     * 设置rootView
     */
    public abstract int setRootLayoutId();

    /**
     * 依赖创建View
     */
    public abstract void initView(View rootView);

    /**
     * 登录回调
     */
    public void onLoginSuccess(UserResponse userResponse) {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginSuccess(userResponse);
        }
    }

    /**
     * Does nothing here; unlike the other login callbacks, a cancel is not forwarded to the
     * bridge.
     */
    @Override
    public void onLoginCancel() {

    }

    /**
     * The waiting message goes to the bridge unchanged; subclasses may override to show it
     * themselves.
     */
    public void onLoginWaiting(String msg) {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginWaiting(msg);
        }
    }

    /**
     * 登录失败
     */
    public void onLoginFail(ApiError error) {
        if (mFragmentBridge != null) {
            mFragmentBridge.onLoginFail(error);
        }
    }
}
