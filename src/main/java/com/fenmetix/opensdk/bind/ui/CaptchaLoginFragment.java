/*
 * Drives the captcha step of email binding: on creation it asks the presenter to send a code to
 * the bundled address, and the presenter answers through the LoginView callbacks. captchaDuration
 * starts a once-a-second countdown on the resend label, which stays unclickable from each request
 * until the countdown ends or resetCaptcha runs. A full code goes to presenter.bindEmail with the
 * device id and the "info" user record, and the outcome reaches the bridge or is shown as a
 * message.
 */
package com.fenmetix.opensdk.bind.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.OpenSDKUtil;
import com.fenmetix.opensdk.bind.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.bind.presenter.impl.LoginPresenterImpl;
import com.fenmetix.opensdk.plugin.loginBind.R;
import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;

import java.util.Objects;

/**
 * 验证码登陆界面
 */
public class CaptchaLoginFragment extends AbstractLoginFragment implements LoginView {

    /**
     * Bundle key for the address; BindEmailFragment stores the validated email under it when
     * routing to this page.
     */
    public static final String EMAIL_KEY = "email_key";

    private VerificationCodeEditText captchaEditView;
    private TextView timerView;
    /**
     * Null until the first captchaDuration call and replaced by each later one, which is why both
     * cancel sites null-check it.
     */
    private CountDownTimer timer;
    private EmailCodeLoginPresenter presenter;
    private ProgressBar progressBar;

    private String email;

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_bind_captcha_page;
    }

    @Override
    public void initView(View view) {
        // This page is passed as the presenter's view, which is how the LoginView callbacks below
        // are reached.
        presenter = new LoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this);
        TextView emailView = view.findViewById(R.id.email_view);
        progressBar = view.findViewById(R.id.loading);
        email = getArgsFromBundle(EMAIL_KEY);
        // With no email the text keeps its layout default, and the empty address is still passed
        // on to requestCaptcha.
        if (!TextUtils.isEmpty(email)) {
            emailView.setText(getString(R.string.opensdk_send_to, email));
        }

        timerView = view.findViewById(R.id.time_view);
        timerView.setOnClickListener(v -> requestCaptcha());
        captchaEditView = view.findViewById(R.id.captcha_view);
        captchaEditView.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // login reads the code before resetCaptcha clears the field, so this order
                // matters; the reset also stops any countdown and makes the resend label clickable
                // again.
                login();
                resetCaptcha();
            }
        });

        ImageView backView = view.findViewById(R.id.back);
        backView.setOnClickListener(v -> back());
        requestCaptcha();
    }

    private void requestCaptcha() {
        // Blocks repeat sends while a request or countdown is running; only resetCaptchaButton
        // re-enables it.
        timerView.setClickable(false);
        presenter.requestCaptcha(email);
    }

    private void login() {
        hideSoftKeyboard(captchaEditView);
        // requireNonNull throws at once if the field has no text object rather than passing null
        // on.
        String captcha = Objects.requireNonNull(captchaEditView.getText()).toString();
        String deviceId = OpenSDKUtil.getDeviceId(getActivity());
        presenter.bindEmail(email,captcha, deviceId, (UserResponse) getObjFromParams("info"));
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Input is blocked while a request is in flight; hideProgress restores it, since setting
        // focusable-in-touch-mode to true also makes the view focusable.
        captchaEditView.setFocusable(false);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        captchaEditView.setFocusableInTouchMode(true);
    }

    @Override
    public void captchaDuration(long duration) {
        showToast(getString(R.string.opensdk_email_captcha_already_send));
        countDown(duration);
    }

    private void countDown(long durationMillis) {
        // Read once and reused by every tick.
        final int textColor = ContextCompat.getColor(requireContext(), R.color.edit_hint_color);
        // Ticks come every 1000 ms, so a duration of 60000 gives about sixty updates of whole
        // seconds left before onFinish restores the label.
        timer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerView.setTextColor(textColor);
                showCaptchaInterval(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                resetCaptchaButton();
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyView() {
        // The countdown writes to this page's views, so it ends with them.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void resetCaptcha() {
        resetCaptchaButton();
    }

    @Override
    public void bindSuccess(UserResponse user) {
        getBridge().bindSuccess(user);
    }

    @Override
    public void bindCancel(UserResponse user) {
        getBridge().bindCancel(user);
    }

    @Override
    public void bindFail(ApiError error) {
        showMsg(error);
    }


    private void resetCaptchaButton() {
        // The countdown is stopped before the host check so it ends even when the page is
        // detached.
        if (timer != null) {
            timer.cancel();
        }
        // Without a host, requireContext below would throw, so the view updates are skipped.
        if (getActivity() == null) {
            LogUtil.d("activity为null");
            return;
        }
        final int titleColor = ContextCompat.getColor(requireContext(), R.color.title);
        timerView.setTextColor(titleColor);
        timerView.setClickable(true);
        timerView.setText(R.string.opensdk_send_again);
        // Emptying the field readies it for a fresh full code.
        captchaEditView.setText("");
    }

    private void showCaptchaInterval(long millisUntilFinished) {
        final String prefix = getString(R.string.opensdk_captcha_left_time_prefix);
        // Integer division truncates: 45800 ms left shows as 45.
        final String time = String.valueOf((millisUntilFinished / 1000));
        final String suffix = getString(R.string.opensdk_captcha_left_time_suffix);
        // Only the number is styled black and bold; the prefix and suffix keep the label's colour.
        String s = prefix + "<font color='black'><b>" + time + "</b></font>" + suffix;
        timerView.setText(Html.fromHtml(s));
    }

    private void back() {
        // Stops the countdown and restores the label before leaving the page.
        resetCaptcha();
        onBack();
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
}
