/*
 * Runs the phone-number login screen: initView wires the views, builds a country-code popup from
 * InitConfigRepository's list and reads launch arguments that set back and close button visibility
 * and the agreement checkbox. Picking a country in the popup updates the shown dial number and
 * countryCode, which the OK button's validation and the route to CaptchaLoginFragment both use.
 * withStrMap can later change the checkbox and back button, but only after initView has assigned
 * those views. Contract and privacy links, and the "more login" link, leave this screen through
 * Navigator events rather than direct calls.
 */
package com.fenmetix.opensdk.phone.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.repository.Country;
import com.fenmetix.libopensdk.repository.InitConfigRepository;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.opensdk.phone.ui.CountryRecyclerViewAdapter;
import com.fenmetix.opensdk.plugin.phonelogin.R;

import java.util.List;
import java.util.Map;

public class MobileLoginFragment extends AbstractLoginFragment {

    /**
     * Shows the dial number of the selected country; onSelectCountryCode rewrites it on each popup
     * pick.
     */
    private TextView countryNumberView;
    /**
     * Selected country code; it starts as "CN", the only code captchaPage applies the 11-digit
     * length rule to, and it is sent on as country_key.
     */
    private String countryCode = "CN";
    private CountryRecyclerViewAdapter adapter;
    /**
     * Built once in initView; showMoreAccount uses it without a null check, so it must not be
     * called before initView.
     */
    private PopupWindow popupWindow;
    private ImageView backView;

    /**
     * Read with checkBox by contractNotChecked; a hidden container means the agreement counts as
     * accepted.
     */
    private LinearLayout contractContainer;
    private CheckBox checkBox;


    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_phone_login;
    }

    @Override
    public void initView(View rootView) {
        // The popup's item callback reaches countryNumberView, which is assigned further down;
        // that works because items can only be tapped after initView returns.
        popupWindow = initPopUpWindow(requireActivity(), InitConfigRepository.INSTANCE.getCountryList());

        final EditText mobileView = rootView.findViewById(R.id.account_id);
        SpannableString hint = new SpannableString(getResources().getText(R.string.opensdk_please_type_mobile));
        // The second argument makes 11 a dip size, so the hint text shrinks the same on every
        // screen density; the span covers the whole hint.
        AbsoluteSizeSpan hintSizeSpan = new AbsoluteSizeSpan(11, true);
        hint.setSpan(hintSizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mobileView.setHint(new SpannedString(hint));
        mobileView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false does not consume the action, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        backView = rootView.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // The whole input row is the popup anchor, so the country list drops below the full row,
        // not just the code button.
        final LinearLayout layout = rootView.findViewById(R.id.account_input_frame);
        LinearLayout countryCodeView = rootView.findViewById(R.id.country_code_view);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreAccount(layout);
            }
        });
        countryNumberView = rootView.findViewById(R.id.country_code);

        Button okBtn = rootView.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken unchanged at click time; a leading space makes it fail the
                // digit check in captchaPage.
                String text = mobileView.getText().toString();
                captchaPage(text);
            }
        });

        ImageView closeView = rootView.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        TextView moreLogin = rootView.findViewById(R.id.more_login);
        moreLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true when the agreement row is hidden or its box is ticked, so the next
                // page can keep the same state.
                loginTypeClick(UIPageType.ALL, !contractNotChecked());
            }
        });

        contractContainer = rootView.findViewById(R.id.contract_container);
        checkBox = rootView.findViewById(R.id.check_contract);

        // A missing key defaults to "true", so the button stays visible; a key that is present but
        // not "true" (case ignored), such as "no", hides it with INVISIBLE, which keeps its layout
        // space.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String backValue = "true";
            if (bundle.containsKey("back_button")) {
                backValue = bundle.getString("back_button");
            }
            String closeValue = "true";
            if (bundle.containsKey("close_button")) {
                closeValue = bundle.getString("close_button");
            }
            if (Boolean.parseBoolean(backValue)) {
                backView.setVisibility(View.VISIBLE);
            } else {
                backView.setVisibility(View.INVISIBLE);
            }

            if (Boolean.parseBoolean(closeValue)) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.INVISIBLE);
            }

            // Only a present check_status changes the box; otherwise it keeps the layout's initial
            // state.
            if (bundle.containsKey("check_status")) {
                String check = bundle.getString("check_status");
                checkBox.setChecked(Boolean.parseBoolean(check));
            }
        }

        TextView gameContractView = rootView.findViewById(R.id.game_contract_view);
        TextView gamePrivacyView = rootView.findViewById(R.id.game_privacy_view);
        gameContractView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayContract();
            }
        });

        gamePrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPrivacy();
            }
        });
    }

    @Override
    public void withStrMap(Map<String, String> params) {
        // The null checks make this a no-op before initView has run; unlike the launch arguments,
        // a missing back_button leaves the current visibility and the close button is not touched
        // here.
        if (checkBox != null && params != null && params.containsKey("check_status")) {
            String check = params.get("check_status");
            checkBox.setChecked(Boolean.parseBoolean(check));
        }

        if (backView != null && params != null && params.containsKey("back_button")) {
            String backValue = params.get("back_button");
            if (Boolean.parseBoolean(backValue)) {
                backView.setVisibility(View.VISIBLE);
            } else {
                backView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void captchaPage(String mobile) {
        // Checks run in this order and stop at the first failure, so only one toast shows. For
        // example, a 10-digit number for China fails the length check even when the agreement is unchecked.
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.opensdk_mobile_can_not_be_empty));
            return;
        }

        // Rejects anything but digits, so "+8613800000000" or "138 0000 0000" shows the format
        // error.
        if (!TextUtils.isDigitsOnly(mobile)) {
            showToast(getString(R.string.opensdk_mobile_format_error));
            return;
        }

        // Exactly 11 digits is required for China, the default; other countries' lengths differ.
        if ("CN".equals(countryCode) && mobile.length() != 11) {
            showToast(getString(R.string.opensdk_mobile_format_error));
            return;
        }

        if (contractNotChecked()) {
            showToast(getString(R.string.opensdk_agreement_not_checked));
            return;
        }
        // Only reached once every check passes; the captcha page gets the raw number and the
        // country code selected at this moment.
        Navigator.INSTANCE.buildEvent()
                .fragment(CaptchaLoginFragment.class)
                .withStr("mobile_key", mobile)
                .withStr("country_key", countryCode)
                .route();

    }

    private void showMoreAccount(View view) {
        // A null anchor returns silently without showing the popup.
        if (view == null) return;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Unspecified specs, so the WRAP_CONTENT content gets measured without bounds before
        // display.
        popupWindow.getContentView().measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAsDropDown(view);
    }

    /**
     * The layout and list id are looked up by resource name through AndroidUtil, and the adapter
     * reports a tapped item only by its list position.
     */
    private PopupWindow initPopUpWindow(Activity activity, List<Country> list) {
        View view = activity.getLayoutInflater().inflate(AndroidUtil.getLayoutIdentifier(activity, "opensdk_country_code_window"), null);
        RecyclerView countryListView = view.findViewById(AndroidUtil.getIdentifier(activity, "country_list"));
        adapter = new CountryRecyclerViewAdapter(activity, list, new CountryRecyclerViewAdapter.Callback() {
            @Override
            public void onClick(int position) {
                // The selection is applied before the popup is dismissed, so the new dial number
                // is already shown when the list closes.
                onSelectCountryCode(position);
                popupWindow.dismiss();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setSmoothScrollbarEnabled(true);
        countryListView.setLayoutManager(manager);
        countryListView.setAdapter(adapter);

        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setTouchable(true);
        // Being focusable lets the popup take key focus, so the back key closes it before reaching
        // the fragment.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0x033FF000));
        return pop;
    }

    private void onSelectCountryCode(int position) {
        // Relies on the adapter showing InitConfigRepository's country list in the same order, so
        // an adapter position maps to the same Country here.
        Country country = InitConfigRepository.INSTANCE.getCountryByIndex(position);
        countryNumberView.setText(country.getNumber());
        countryCode = country.getCode();
    }

    private void loginTypeClick(UIPageType pageId, boolean check) {
        // When the screen was opened from the quick-login page, the chosen page is broadcast with
        // the agreement state; from anywhere else the button just goes back.
        if (getPreviousPage() == UIPageType.QUICK) {
            Navigator.INSTANCE.buildEvent()
                    .pageId(pageId)
                    .withStr("check_status", String.valueOf(check))
                    .broadcast();
        } else {
            onBack();
        }
    }

    private void displayContract() {
        // Broadcast to bus subscribers; GameContract.open handles this page id by opening the
        // contract URL in a web view.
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
        // Example: container visible and box unticked gives true and blocks login; container
        // hidden gives false whatever the box shows.
        return contractContainer.getVisibility() == View.VISIBLE && !checkBox.isChecked();
    }
}
