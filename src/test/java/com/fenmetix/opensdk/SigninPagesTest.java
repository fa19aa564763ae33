/*
 * Exercises the login activity's own pages through SigninFlow. The tests cover the validation
 * toasts on the mobile page, the country picker, code sign-in up to the optional email binding,
 * the agreement gate on the list of other methods, and the privacy and contract web pages. Each
 * test builds a fresh SigninFlow with no stored account, and the teardown closes it before the
 * next test. The codes that the tests type are read from OpenSDKServer through SigninFlow.code.
 */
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
    private SigninFlow flow;

    @After
    public void tearDown() {
        // flow is still null when a test fails before building it.
        if (flow != null) flow.close();
    }

    /** The game's login, the email page, the list of methods. */
    private void otherMethods() throws Exception {
        flow = new SigninFlow().login();
        // Waits for the email page first, because the more_login button is on it.
        flow.page(EmailFragment.class);
        flow.click("more_login");
        flow.page(OtherLoginFragment.class);
    }

    /** Mobile code sign-in of a new number (agreement ticked), up to the page that offers to bind an email. */
    private void mobileSignIn(String country, String number) {
        // Needs the mobile page with a valid number entered and the agreement ticked; ok requests
        // a code and opens the code page.
        flow.click("ok");
        flow.page(CaptchaLoginFragment.class);
        // Typing the full code is enough to submit it; no button is clicked before the bind page
        // is expected.
        flow.type("captcha_view", code("mobile:" + country + ":" + number));
        flow.page(BindEmailFragment.class);
    }

    /** Back from a code page while its countdown runs: the countdown ends with the page. */
    private void backWhileTheCountdownRuns(Class<? extends Fragment> codePage) {
        flow.page(codePage);
        // Waits until the countdown label shows a digit, so that the back press happens while the
        // countdown runs.
        SigninFlow.until(() -> ((TextView) flow.view("time_view")).getText().toString().matches(".*\\d.*"));
        flow.login.onBackPressed();
        // Moves the looper clock 3 s ahead, so any ticks the closed page still had scheduled run
        // now, inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void mobileCodeSignsIn() throws Exception {
        otherMethods();
        flow.choose(UIPageType.MOBILE_CODE);
        flow.page(MobileLoginFragment.class);
        // Each row pairs an input with the string resource of its expected toast: empty, a letter,
        // ten digits, then a valid eleven-digit number with the agreement unticked.
        String[][] checks = {{"", "opensdk_mobile_can_not_be_empty"}, {"1380013800a", "opensdk_mobile_format_error"},
                {"1380013800", "opensdk_mobile_format_error"}, {"13800138000", "opensdk_agreement_not_checked"}};
        for (String[] c : checks) {
            flow.type("account_id", c[0]);
            flow.click("ok");
            // The input is the assertion message, so a failure names its row.
            assertEquals(c[0], flow.string(c[1]), toast());
            assertSame(MobileLoginFragment.class, flow.page().getClass());
        }
        // The init config's countries: Japan's code goes with the number.
        flow.click("country_code_view");
        // The country picker opens as a popup window whose content view is the list; position 1 is
        // expected to give +81.
        RecyclerView countries = (RecyclerView) shadowOf(flow.login.getApplication()).getLatestPopupWindow().getContentView();
        SigninFlow.until(() -> countries.findViewHolderForAdapterPosition(1)).itemView.performClick();
        assertEquals("+81", ((TextView) flow.view("country_code")).getText().toString());
        flow.type("account_id", "9012345678"); // ten digits, as Japan's mobile numbers have
        flow.click("check_contract");
        flow.click("ok");
        // ok was pressed just above, so the code page is open; backing out returns to the mobile
        // page, and mobileSignIn presses ok again.
        backWhileTheCountdownRuns(CaptchaLoginFragment.class);
        mobileSignIn("JP", "9012345678");
        // The server asks for an email, optionally: closing finishes the sign-in.
        assertEquals(View.VISIBLE, flow.view("close").getVisibility());
        flow.click("close");
        // Closing finishes the login activity; its result goes to the game, which then sends
        // login_success to Unity.
        flow.finishLogin();
        unity("login_success");
    }

    @Test
    public void bindEmailAfterSignIn() throws Exception {
        otherMethods();
        flow.choose(UIPageType.MOBILE_CODE);
        flow.page(MobileLoginFragment.class);
        flow.type("account_id", "13900139000");
        flow.click("check_contract");
        mobileSignIn("CN", "13900139000");
        // The bind page also uses the id account_id for its email field.
        flow.type("account_id", "not-an-address");
        flow.click("sure");
        assertEquals(flow.string("opensdk_email_format_error"), toast());
        flow.type("account_id", "bind.me@example.com");
        flow.click("sure");
        // sure requested a code and opened the bind code page; backing out returns to the bind
        // page, where sure is pressed again.
        backWhileTheCountdownRuns(com.fenmetix.opensdk.bind.ui.CaptchaLoginFragment.class);
        flow.click("sure");
        flow.page(com.fenmetix.opensdk.bind.ui.CaptchaLoginFragment.class);
        // The code is looked up under the email target; entering it completes the binding and the
        // login.
        flow.type("captcha_view", code("email:bind.me@example.com"));
        flow.finishLogin();
        unity("login_success");
    }

    @Test
    public void otherMethodsNeedTheAgreement() throws Exception {
        otherMethods();
        // The list shows one entry for each sign-in type that the server lists.
        assertEquals(OpenSDKServer.SIGN_IN_TYPES.size(), ((RecyclerView) flow.view("other_login")).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, flow.view("contract_container").getVisibility());
        // Unticked: Google is blocked, email code is not.
        Fragment page = flow.page();
        flow.choose(UIPageType.GOOGLE);
        assertEquals(flow.string("opensdk_agreement_not_checked"), toast());
        assertSame(page, flow.page());
        flow.choose(UIPageType.EMAIL_CODE);
        flow.page(EmailFragment.class);
        flow.click("more_login");
        flow.page(OtherLoginFragment.class);
        flow.click("check_contract");
        // Once the agreement is ticked, Google gets past that check and stops with the
        // service-unavailable toast instead.
        flow.choose(UIPageType.GOOGLE);
        assertEquals(flow.string("opensdk_google_service_unavailable"), toast());
    }

    @Test
    public void contractAndPrivacyPages() throws Exception {
        flow = new SigninFlow().login();
        // Each link opens a WebViewFragment on the server's page/ path for that link; back returns
        // to the email page for the next round.
        for (String link : new String[]{"privacy", "contract"}) {
            flow.page(EmailFragment.class);
            flow.click("game_" + link + "_view");
            // mWebView is private, so it is read by reflection; until waits for the load to set
            // its URL.
            WebView web = ReflectionHelpers.getField(flow.page(WebViewFragment.class), "mWebView");
            assertEquals(OpenSDKServer.BASE_URL + "page/" + link, SigninFlow.until(web::getUrl));
            flow.login.onBackPressed();
        }
        Fragment email = flow.page(EmailFragment.class);
        // No contract config: no page.
        InitConfig config = ReflectionHelpers.getField(InitConfigRepository.INSTANCE, "initConfig");
        try {
            InitConfigRepository.INSTANCE.setInitConfig(new InitConfig("ok", null, null, null));
            // Broadcasts the contract navigation event directly, as the link would; with the null
            // config fields, the email page must stay shown.
            Navigator.INSTANCE.buildEvent().pageId(UIPageType.GAME_CONTRACT).broadcast();
            SigninFlow.settle(100);
            assertSame(email, flow.page());
        } finally {
            InitConfigRepository.INSTANCE.setInitConfig(config);
        }
    }
}
