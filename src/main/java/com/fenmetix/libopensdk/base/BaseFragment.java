/*
 * Base for plain SDK fragments. Each instance is retained across configuration changes, and
 * onCreateView inflates the subclass layout, then calls initData, then initView. Parameters arrive
 * either through withStrMap and withObjMap, stored as given and read back through the getters, or
 * through the arguments Bundle. showMsg turns an ApiError into a custom toast. The navigation and
 * progress hooks do nothing here, so subclasses override the ones they need.
 */
package com.fenmetix.libopensdk.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.architecture.network.NetError;
import com.fenmetix.libopensdk.architecture.ui.IUiView;
import com.fenmetix.libopensdk.isdk.IFragmentResult;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements IFragmentResult, IUiView {

    private Map<String, Object> objMap;
    private Map<String, String> strMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its stored maps when the Activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(setRootLayoutId(), container, false);
        rootView.setClickable(true);
        // initData runs before initView, so the views can be filled from data prepared there.
        initData();
        initView(rootView);
        return rootView;
    }

    @Override
    public boolean onBackImmediate() {
        return false;
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void withStrMap(Map<String, String> strMap) {
        LogUtil.d("传入 strMap");
        this.strMap = strMap;
    }

    @Override
    public void withObjMap(Map<String, Object> objMap) {
        this.objMap = objMap;
    }

    @Override
    public void showMsg(ApiError data) {
        // show error or success msg
        if (data != null) {
            String errorMsg = data.getErrorMsg();
            // For example, a NETWORK_ERROR code shows the network-timeout string in place of the
            // server message; a null ApiError shows nothing.
            if (data.getErrorCode() == NetError.NETWORK_ERROR) {
                // Network
                errorMsg = getString(R.string.opensdk_network_timeout);
            }
            showToast(errorMsg);
        }
    }

    public void showToast(String msg) {
        Toast toast = getCustomToast(msg);
        toast.show();
    }

    public Map<String, Object> getObjMap() {
        return objMap;
    }

    public String getStrFromParams(String key) {
        // withStrMap must have been called first, because until then strMap is null and this
        // throws NullPointerException.
        return strMap.get(key);
    }

    public Map<String, String> getStrMap() {
        return strMap;
    }

    public String getArgsFromBundle(String key) {
        Bundle bundle = getArguments();
        // Gives "" when there are no arguments or the key is absent; a present key holding no
        // string yields null from getString.
        String value = "";
        if (bundle != null && bundle.containsKey(key)) {
            value = bundle.getString(key);
        }
        return value;
    }

    public <T extends Parcelable> List<T> getObjectFromBundle(String key) {
        Bundle bundle = getArguments();
        // The list has at most one element: empty when the key is missing, otherwise the single
        // parcelable stored under it.
        List<T> value = new ArrayList<>();
        if (bundle != null && bundle.containsKey(key)) {
            T t = bundle.getParcelable(key);
            value.add(t);
        }
        return value;
    }

    /**
     * 自定布局提示
     */
    private Toast getCustomToast(String msg) {
        // The fragment must be attached, because getActivity() is dereferenced for the inflater,
        // root view and context.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.opensdk_toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout));
        TextView txv = layout.findViewById(R.id.loging_hint);
        txv.setText(msg);
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.getView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        return toast;
    }

    public <T> T getObjFromParams(String key) {
        T value = null;
        // objMap must already be set by withObjMap; a missing key gives null.
        if (objMap.containsKey(key)) {
            try {
                value = (T) objMap.get(key);
            } catch (ClassCastException ignored) {
            }
        }
        return value;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    public abstract void initData();

    public abstract void initView(View rootView);

    public abstract int setRootLayoutId();

}
