/*
 * Email login entry page: before routing to CaptchaFragment with the address, it checks that the
 * address is present and well-formed. When the agreement row is shown, the agreement must also be
 * ticked. The other links broadcast navigation events for the full login-type page, the contract
 * and the privacy text. The agreement state is sent out as "check_status", and withStrMap reads
 * the same key to tick the box.
 */
package com.fenmetix.opensdk.emailcode.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.util.ValidTools;
import com.fenmetix.opensdk.plugin.emailcodelogin.R;

import java.util.Map;

/**
 * 邮箱登陆界面
 */
public class EmailFragment extends AbstractLoginFragment {

    /**
     * Bound in initView; withStrMap null-checks it and contractNotChecked assumes it is set.
     */
    private CheckBox checkBox;
    private ImageView backView;
    private LinearLayout contractContainer;

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_email_login;
    }

    @Override
    public void initView(View view) {
        EditText accountView = view.findViewById(R.id.account_id);
        accountView.setOnEditorActionListener((v, actionId, event) -> false);

        backView = view.findViewById(R.id.back);
        backView.setOnClickListener(v -> onBack());

        Button okBtn = view.findViewById(R.id.ok);
        okBtn.setOnClickListener(v -> captchaPage(accountView.getText().toString()));

        ImageView closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(v -> onClose());

        TextView moreLogin = view.findViewById(R.id.more_login);
        // The agreement counts as accepted when ticked or when its row is hidden, as
        // contractNotChecked defines.
        moreLogin.setOnClickListener(v -> loginTypeClick(UIPageType.ALL, !contractNotChecked()));

        contractContainer = view.findViewById(R.id.contract_container);
        checkBox = view.findViewById(R.id.check_contract);

        // These only ever show the icons; when a flag is off they keep whatever visibility the
        // layout gives them.
        if (isShowBackBtn()) {
            backView.setVisibility(View.VISIBLE);
        }

        if (isShowCloseBtn()) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (isCheckContract()) {
            checkBox.setChecked(true);
        }

        TextView contractView = view.findViewById(R.id.game_contract_view);
        TextView privacyView = view.findViewById(R.id.game_privacy_view);
        contractView.setOnClickListener(v -> displayContract());
        privacyView.setOnClickListener(v -> displayPrivacy());
    }

    @Override
    public void withStrMap(Map<String, String> params) {
        if (params != null) {
            String checkStatus = params.get("check_status");
            // Only a case-insensitive "true" ticks the box; any other value or a missing key
            // leaves it as is, and it is never unticked here.
            if (checkBox != null && "true".equalsIgnoreCase(checkStatus)) {
                //选中用户协议
                checkBox.setChecked(true);
            }
        }
    }

    private void captchaPage(String email) {
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.opensdk_email_can_not_be_empty));
            return;
        }
        if (!ValidTools.isValidEmail(email)) {
            showToast(getString(R.string.opensdk_email_format_error));
            return;
        }
        // Checked last, so a bad address is reported before the agreement.
        if (contractNotChecked()) {
            showToast(getString(R.string.opensdk_agreement_not_checked));
            return;
        }
        Navigator.INSTANCE.buildEvent()
                .fragment(CaptchaFragment.class)
                .withStr(CaptchaFragment.EMAIL_KEY, email)
                .route();
    }

    /**
     * Broadcasts rather than routes; String.valueOf gives "true" or "false", the form withStrMap
     * tests for.
     */
    private void loginTypeClick(UIPageType type, boolean isChecked) {

        //更多登陆方式
        Navigator.INSTANCE.buildEvent()
                .pageId(type)
                .withStr("back_button", "true")
                .withStr("check_status", String.valueOf(isChecked))
                .broadcast();
    }

    private void displayContract() {
        Navigator.INSTANCE.buildEvent()
                .pageId(UIPageType.GAME_CONTRACT)
                .broadcast();
    }

    private void displayPrivacy() {
        Navigator.INSTANCE.buildEvent()
                .pageId(UIPageType.GAME_PRIVACY)
                .broadcast();
    }

    private boolean contractNotChecked() {
        // A hidden agreement row means no agreement is required: visible and unticked gives true,
        // while hidden gives false whatever the box says.
        return (contractContainer.getVisibility() == View.VISIBLE && !checkBox.isChecked());
    }
}
