/*
 * Collects an email address for binding, checks that it is present and well-formed, and routes to
 * CaptchaLoginFragment with the address under its EMAIL_KEY. This page's object map goes along
 * with the route. The base class's flags decide whether the back and close icons show. Close ends
 * binding through the bridge instead of going on.
 */
package com.fenmetix.opensdk.bind.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.ValidTools;
import com.fenmetix.opensdk.plugin.loginBind.R;

/**
 * 绑定邮箱
 */
public class BindEmailFragment extends AbstractLoginFragment {

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_bind_email;
    }

    @Override
    public void initView(View view) {
        EditText accountView = view.findViewById(R.id.account_id);
        // Returning false leaves the keyboard action unconsumed, so the default editor handling
        // still runs.
        accountView.setOnEditorActionListener((v, actionId, event) -> false);

        ImageView backView = view.findViewById(R.id.back);
        backView.setOnClickListener(v -> onBack());

        Button sureBtn = view.findViewById(R.id.sure);
        sureBtn.setOnClickListener(v -> captchaPage(accountView.getText().toString()));

        ImageView closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(v -> onCancelBind());

        if (isShowBackBtn()) {
            backView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the header layout does not
            // shift.
            backView.setVisibility(View.INVISIBLE);
        }

        if (isShowCloseBtn()) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The checks run in order, empty first and then format; the first failure shows its toast and
     * stops before any routing.
     */
    private void captchaPage(String email) {
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.opensdk_email_can_not_be_empty));
            return;
        }
        if (!ValidTools.isValidEmail(email)) {
            showToast(getString(R.string.opensdk_email_format_error));
            return;
        }
        Navigator.INSTANCE.buildEvent()
                .fragment(CaptchaLoginFragment.class)
                .withStr(CaptchaLoginFragment.EMAIL_KEY, email)
                .withAnyMap(getObjMap())
                .route();
    }

    private void onCancelBind() {
        UserResponse response = (UserResponse) getObjFromParams("info");
        // The record is marked as needing no binding before the bridge receives it.
        response.setNeedBind(0);
        getBridge().bindCancel(response);
    }

}
