package com.fenmetix.opensdk;

import static com.fenmetix.opensdk.SigninFlow.code;
import static com.fenmetix.opensdk.SigninFlow.toast;
import static com.fenmetix.opensdk.SigninFlow.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.base.WebViewFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.repository.InitConfig;
import com.fenmetix.libopensdk.repository.InitConfigRepository;
import com.fenmetix.opensdk.bind.ui.BindEmailFragment;
import com.fenmetix.opensdk.emailcode.ui.EmailFragment;
import com.fenmetix.opensdk.phone.ui.fragment.CaptchaLoginFragment;
import com.fenmetix.opensdk.phone.ui.fragment.MobileLoginFragment;
import com.fenmetix.opensdk.ui.OtherLoginFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import start.OpenSDKServer;

/** The sign-in pages from the game's login. */
@RunWith(RobolectricTestRunner.class)
public class SigninPagesTest {
    private SigninFlow f;

    @After
    public void tearDown() {
        if (f != null) f.close();
    }

    /** The game's login, the email page, the list of methods. */
    private void otherMethods() throws Exception {
        f = new SigninFlow().login();
        f.page(EmailFragment.class);
        f.click("more_login");
        f.page(OtherLoginFragment.class);
    }

    /** Mobile code sign-in of a new number (agreement ticked), up to the page that offers to bind an email. */
    private void mobileSignIn(String country, String number) {
        f.click("ok");
        f.page(CaptchaLoginFragment.class);
        f.type("captcha_view", code("mobile:" + country + ":" + number));
        f.page(BindEmailFragment.class);
    }

    /** Back from a code page while its countdown runs: the countdown ends with the page. */
    private void backWhileTheCountdownRuns(Class<? extends Fragment> codePage) {
        f.page(codePage);
        SigninFlow.until(() -> ((TextView) f.view("time_view")).getText().toString().matches(".*\\d.*"));
        f.login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void mobileCodeSignsIn() throws Exception {
        otherMethods();
        f.choose(UIPageType.MOBILE_CODE);
        f.page(MobileLoginFragment.class);
        String[][] checks = {{"", "opensdk_mobile_can_not_be_empty"}, {"1380013800a", "opensdk_mobile_format_error"},
                {"1380013800", "opensdk_mobile_format_error"}, {"13800138000", "opensdk_agreement_not_checked"}};
        for (String[] c : checks) {
            f.type("account_id", c[0]);
            f.click("ok");
            assertEquals(c[0], f.string(c[1]), toast());
            assertSame(MobileLoginFragment.class, f.page().getClass());
        }
        // The init config's countries: Japan's code goes with the number.
        f.click("country_code_view");
        RecyclerView countries = (RecyclerView) shadowOf(f.login.getApplication()).getLatestPopupWindow().getContentView();
        SigninFlow.until(() -> countries.findViewHolderForAdapterPosition(1)).itemView.performClick();
        assertEquals("+81", ((TextView) f.view("country_code")).getText().toString());
        f.type("account_id", "9012345678"); // ten digits, as Japan's mobile numbers have
        f.click("check_contract");
        f.click("ok");
        backWhileTheCountdownRuns(CaptchaLoginFragment.class);
        mobileSignIn("JP", "9012345678");
        // The server asks for an email, optionally: closing finishes the sign-in.
        assertEquals(View.VISIBLE, f.view("close").getVisibility());
        f.click("close");
        f.finishLogin();
        unity("login_success");
    }

    @Test
    public void bindEmailAfterSignIn() throws Exception {
        otherMethods();
        f.choose(UIPageType.MOBILE_CODE);
        f.page(MobileLoginFragment.class);
        f.type("account_id", "13900139000");
        f.click("check_contract");
        mobileSignIn("CN", "13900139000");
        f.type("account_id", "not-an-address");
        f.click("sure");
        assertEquals(f.string("opensdk_email_format_error"), toast());
        f.type("account_id", "bind.me@example.com");
        f.click("sure");
        backWhileTheCountdownRuns(com.fenmetix.opensdk.bind.ui.CaptchaLoginFragment.class);
        f.click("sure");
        f.page(com.fenmetix.opensdk.bind.ui.CaptchaLoginFragment.class);
        f.type("captcha_view", code("email:bind.me@example.com"));
        f.finishLogin();
        unity("login_success");
    }

    @Test
    public void otherMethodsNeedTheAgreement() throws Exception {
        otherMethods();
        assertEquals(OpenSDKServer.SIGN_IN_TYPES.size(), ((RecyclerView) f.view("other_login")).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, f.view("contract_container").getVisibility());
        // Unticked: Google is blocked, email code is not.
        Fragment page = f.page();
        f.choose(UIPageType.GOOGLE);
        assertEquals(f.string("opensdk_agreement_not_checked"), toast());
        assertSame(page, f.page());
        f.choose(UIPageType.EMAIL_CODE);
        f.page(EmailFragment.class);
        f.click("more_login");
        f.page(OtherLoginFragment.class);
        f.click("check_contract");
        f.choose(UIPageType.GOOGLE);
        assertEquals(f.string("opensdk_google_service_unavailable"), toast());
    }

    @Test
    public void contractAndPrivacyPages() throws Exception {
        f = new SigninFlow().login();
        for (String link : new String[]{"privacy", "contract"}) {
            f.page(EmailFragment.class);
            f.click("game_" + link + "_view");
            WebView web = ReflectionHelpers.getField(f.page(WebViewFragment.class), "mWebView");
            assertEquals(OpenSDKServer.BASE_URL + "page/" + link, SigninFlow.until(web::getUrl));
            f.login.onBackPressed();
        }
        Fragment email = f.page(EmailFragment.class);
        // No contract config: no page.
        Object config = ReflectionHelpers.getField(InitConfigRepository.INSTANCE, "initConfig");
        try {
            InitConfigRepository.INSTANCE.setInitConfig(new InitConfig("ok", null, null, null));
            Navigator.INSTANCE.buildEvent().pageId(UIPageType.GAME_CONTRACT).broadcast();
            SigninFlow.settle(100);
            assertSame(email, f.page());
        } finally {
            InitConfigRepository.INSTANCE.setInitConfig((InitConfig) config);
        }
    }
}
