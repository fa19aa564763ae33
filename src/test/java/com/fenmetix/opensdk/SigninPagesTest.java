package com.fenmetix.opensdk;

import static com.fenmetix.opensdk.SigninFlow.code;
import static com.fenmetix.opensdk.SigninFlow.toast;
import static com.fenmetix.opensdk.SigninFlow.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.util.ReflectionHelpers;

import start.OpenSDKServer;

/** Jobs O2, O3, O5, O6: the sign-in pages from the game's login. */
@RunWith(RobolectricTestRunner.class)
public class SigninPagesTest {
    private SigninFlow f;

    @After
    public void tearDown() {
        if (f != null) f.close();
    }

    /** From the email page to the list of methods, then mobile code; the number's checks come first. */
    private SigninFlow mobilePage() throws Exception {
        f = new SigninFlow().login();
        f.page(EmailFragment.class);
        f.click("more_login");
        f.page(OtherLoginFragment.class);
        f.choose(UIPageType.MOBILE_CODE);
        f.page(MobileLoginFragment.class);
        return f;
    }

    private static void signInWithMobile(SigninFlow f, String number) {
        f.type("account_id", number);
        f.click("check_contract");
        f.click("ok");
        f.page(CaptchaLoginFragment.class);
        f.type("captcha_view", code("mobile:CN:" + number));
        f.page(BindEmailFragment.class);
    }

    @Test
    public void mobileCodeSignsIn() throws Exception {
        mobilePage();
        String[][] numbers = {{"", "opensdk_mobile_can_not_be_empty"}, {"1380013800a", "opensdk_mobile_format_error"},
                {"1380013800", "opensdk_mobile_format_error"}, {"13800138000", "opensdk_agreement_not_checked"}};
        for (String[] n : numbers) {
            f.type("account_id", n[0]);
            f.click("ok");
            assertEquals(n[0], string(f, n[1]), toast());
            assertSame(MobileLoginFragment.class, f.page().getClass());
        }
        // The country list of the init config: Japan's code goes with the number.
        f.click("country_code_view");
        RecyclerView countries = (RecyclerView) shadowOf(f.login.getApplication()).getLatestPopupWindow().getContentView();
        SigninFlow.until(() -> countries.findViewHolderForAdapterPosition(1)).itemView.performClick();
        assertEquals("+81", ((TextView) f.view("country_code")).getText().toString());
        f.click("check_contract");
        f.click("ok");
        f.page(CaptchaLoginFragment.class);
        f.type("captcha_view", code("mobile:JP:13800138000"));
        // No email yet: the server asks for one, optionally; closing finishes the sign-in.
        f.page(BindEmailFragment.class);
        assertEquals(View.VISIBLE, f.view("close").getVisibility());
        f.click("close");
        f.finishLogin();
        assertTrue(unity("login_success").contains("Game, onUserResult"));
    }

    @Test
    public void bindEmailAfterSignIn() throws Exception {
        mobilePage();
        signInWithMobile(f, "13900139000");
        f.type("account_id", "not-an-address");
        f.click("sure");
        assertEquals(string(f, "opensdk_email_format_error"), toast());
        f.type("account_id", "bind.me@example.com");
        f.click("sure");
        f.page(com.fenmetix.opensdk.bind.ui.CaptchaLoginFragment.class);
        f.type("captcha_view", code("email:bind.me@example.com"));
        f.finishLogin();
        assertTrue(unity("login_success").contains("openid"));
    }

    @Test
    public void otherMethodsNeedTheAgreement() throws Exception {
        f = new SigninFlow().login();
        f.page(EmailFragment.class);
        f.click("more_login");
        OtherLoginFragment page = f.page(OtherLoginFragment.class);
        assertEquals(OpenSDKServer.SIGN_IN_TYPES.size(), ((RecyclerView) f.view("other_login")).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, f.view("contract_container").getVisibility());
        // Unticked: Google is blocked, email code is not.
        f.choose(UIPageType.GOOGLE);
        assertEquals(string(f, "opensdk_agreement_not_checked"), toast());
        assertSame(page, f.page());
        f.choose(UIPageType.EMAIL_CODE);
        f.page(EmailFragment.class);
        f.login.onBackPressed();
        f.page(OtherLoginFragment.class);
        f.click("check_contract");
        f.choose(UIPageType.GOOGLE);
        assertEquals(string(f, "opensdk_google_service_unavailable"), toast());
    }

    @Test
    public void contractAndPrivacyPages() throws Exception {
        f = new SigninFlow().login();
        f.page(EmailFragment.class);
        f.click("game_privacy_view");
        assertEquals(OpenSDKServer.BASE_URL + "page/privacy", webUrl(f.page(WebViewFragment.class)));
        f.login.onBackPressed();
        f.page(EmailFragment.class);
        f.click("game_contract_view");
        assertEquals(OpenSDKServer.BASE_URL + "page/contract", webUrl(f.page(WebViewFragment.class)));
        f.login.onBackPressed();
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

    private static String webUrl(Fragment page) {
        WebView web = ReflectionHelpers.getField(page, "mWebView");
        return SigninFlow.until(web::getUrl);
    }

    private static String string(SigninFlow f, String name) {
        return f.login.getString(f.login.getResources().getIdentifier(name, "string", f.login.getPackageName()));
    }
}
