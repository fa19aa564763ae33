package com.fenmetix.opensdk;

import static com.fenmetix.opensdk.SigninFlow.code;
import static com.fenmetix.opensdk.SigninFlow.toast;
import static com.fenmetix.opensdk.SigninFlow.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.*;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.fenmetix.libopensdk.OpenSDKWrapper;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository;
import com.fenmetix.libopensdk.service.pay.ui.PayActivity;
import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.opensdk.bind.ui.BindEmailFragment;
import com.fenmetix.opensdk.emailcode.ui.CaptchaFragment;
import com.fenmetix.opensdk.emailcode.ui.EmailFragment;
import com.fenmetix.opensdk.plugin.GooglePlay;
import com.fenmetix.opensdk.ui.OtherLoginFragment;
import com.fenmetix.opensdk.ui.TwitterJSHook;
import com.fenmetix.opensdk.ui.TwitterLoginFragment;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.GooglePlayPurchases;
import start.OpenSDKServer;

/** Jobs O7, O8, O9 (Google, Twitter, Facebook sign-in) and G6 (pay through Google Play) from the game. */
@RunWith(RobolectricTestRunner.class)
public class SigninServicesTest {
    private static final String PAY = "{\"cp_order_id\":\"cp1\",\"product_id\":\"%s\",\"product_name\":\"Gems\","
            + "\"order_amount\":\"0.99\",\"currency_type\":\"USD\",\"ext\":\"\"}";
    private SigninFlow f;

    @After
    public void tearDown() {
        if (f != null) f.close();
    }

    /** The list of sign-in methods with the agreement ticked. */
    private void otherMethods() throws Exception {
        FacebookSdk.setExecutor(r -> { }); // no calls to Facebook's servers from here
        f = new SigninFlow().login();
        f.page(EmailFragment.class);
        f.click("more_login");
        f.page(OtherLoginFragment.class);
        f.click("check_contract");
    }

    private void result(int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, f.login, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
        SigninFlow.settle(100);
    }

    @Test
    public void googleSignIn() throws Exception {
        otherMethods();
        f.choose(UIPageType.GOOGLE);
        assertEquals(f.login.getString(com.fenmetix.opensdk.google.R.string.opensdk_google_service_unavailable), toast());
        // What Google's sign-in page answers, by status code.
        Map<Integer, Integer> messages = new LinkedHashMap<>();
        messages.put(12501, com.fenmetix.opensdk.google.R.string.opensdk_google_sign_in_cancel);
        messages.put(7, com.fenmetix.opensdk.google.R.string.opensdk_google_network_error);
        messages.put(10, com.fenmetix.opensdk.google.R.string.opensdk_google_internal_error);
        messages.put(14, com.fenmetix.opensdk.google.R.string.opensdk_google_login_interrupted);
        for (Map.Entry<Integer, Integer> m : messages.entrySet()) {
            result(UIPageType.GOOGLE.actionCode, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(m.getKey())));
            assertEquals(f.login.getString(m.getValue()), toast());
        }
    }

    @Test
    public void twitterSignIn() throws Exception {
        otherMethods();
        f.choose(UIPageType.TWITTER);
        WebView web = ReflectionHelpers.getField(f.page(TwitterLoginFragment.class), "mWebView");
        String url = SigninFlow.until(web::getUrl);
        // The authorize page, as the web view would load it, tells the verifier to its script.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("router.onSuccess\\('(\\w+)','(\\w+)'\\)").matcher(html);
        assertTrue(html, m.find());
        TwitterJSHook router = (TwitterJSHook) shadowOf(web).getJavascriptInterface("router");
        router.onSuccess(m.group(1), m.group(2));
        // A Twitter user has no email: binding is offered and may be skipped.
        f.page(BindEmailFragment.class);
        f.click("close");
        f.finishLogin();
        assertTrue(unity("login_success").contains("openid"));
    }

    @Test
    public void facebookSignIn() throws Exception {
        otherMethods();
        f.choose(UIPageType.FACEBOOK); // no Facebook app here to sign in with
        assertTrue(toast(), toast().contains("FacebookActivity"));
        int request = 64206; // the login page's request code (CallbackManagerImpl.RequestCodeOffset.Login)
        result(request, Activity.RESULT_CANCELED, null);
        assertEquals(f.login.getString(com.fenmetix.opensdk.facebook.R.string.opensdk_facebook_login_cancel), toast());
        // Facebook's page signs a user in: its id and token go to the server stand-in, which can't check them.
        LoginClient.Request req = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, Collections.singleton("public_profile"),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user-7", null, null, null, null, null, null, null);
        Intent data = new Intent().putExtra(LoginFragment.RESULT_KEY, new LoginClient.Result(req, LoginClient.Result.Code.SUCCESS, token, null, null));
        result(request, Activity.RESULT_OK, data);
        assertEquals("the Facebook token can not be verified", SigninFlow.until(() -> toast().contains("Facebook token") ? toast() : null));
    }

    @Test
    public void payThroughGooglePlay() throws Exception {
        f = new SigninFlow().login();
        f.page(EmailFragment.class);
        f.type("account_id", "payer@example.com");
        f.click("check_contract");
        f.click("ok");
        f.page(CaptchaFragment.class);
        f.type("captcha_view", code("email:payer@example.com"));
        f.finishLogin();
        unity("login_success");
        SuperSDK.pay(String.format(PAY, ""));
        assertTrue(unity("pay_fail").contains("Get OrderId Failed."));
        // One pay type: straight to Google Play, whose service is absent here.
        UnityPlayer.clearSentMessages();
        SuperSDK.pay(String.format(PAY, "gem_60"));
        assertTrue(unity("pay_fail").contains("Could not query the product from Google Play"));
        // Two: the pay type page, its outcome back to the game.
        Map<Object, Object> types = ReflectionHelpers.getField(PayTypeInfoRepository.INSTANCE, "payTypes");
        Map<Object, Object> saved = new LinkedHashMap<>(types);
        try {
            types.put("second", types.values().iterator().next());
            UnityPlayer.clearSentMessages();
            SuperSDK.pay(String.format(PAY, "gem_60"));
            Intent next = SigninFlow.until(() -> shadowOf(f.game.get()).getNextStartedActivityForResult()).intent;
            PayActivity page = Robolectric.buildActivity(PayActivity.class, next).setup().get();
            ViewGroup list = page.findViewById(page.getResources().getIdentifier("pay_type_list", "id", page.getPackageName()));
            assertEquals(2, list.getChildCount());
            list.getChildAt(0).performClick();
            SigninFlow.until(page::isFinishing);
            ReflectionHelpers.callInstanceMethod(Activity.class, f.game.get(), "onActivityResult", ClassParameter.from(int.class, 12345),
                    ClassParameter.from(int.class, shadowOf(page).getResultCode()), ClassParameter.from(Intent.class, shadowOf(page).getResultIntent()));
            assertTrue(unity("pay_fail").contains("Could not query the product from Google Play"));
        } finally {
            types.clear();
            types.putAll(saved);
        }
        // Google Play itself (a stand-in billing service) sells the product: the server checks the purchase, the game is paid.
        Object billing = ReflectionHelpers.getField(plugin(GooglePlay.class), "googlePlayBilling");
        ReflectionHelpers.setField(billing, "billingClient", new PlayService((PurchasesUpdatedListener) billing));
        UnityPlayer.clearSentMessages();
        SuperSDK.pay(String.format(PAY, "gem_60"));
        assertTrue(unity("pay_success").contains("order_id"));
    }

    private static Object plugin(Class<?> cls) {
        List<Object> plugins = ReflectionHelpers.getField(OpenSDKWrapper.INSTANCE, "plugins");
        return plugins.stream().filter(cls::isInstance).findFirst().get();
    }

    /** Google Play's billing service: it has the product, takes the payment and records the purchase. */
    private static class PlayService extends BillingClient {
        private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        private final PurchasesUpdatedListener listener;

        PlayService(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            try {
                l.onSkuDetailsResponse(OK, Collections.singletonList(new SkuDetails(
                        "{\"productId\":\"" + params.getSkusList().get(0) + "\",\"type\":\"inapp\",\"price\":\"$0.99\"}")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            Map<String, ?> payments = ReflectionHelpers.getStaticField(OpenSDKServer.class, "payments");
            String order = Collections.max(payments.keySet());
            GooglePlayPurchases.record("play-token-1", "gem_60");
            try {
                listener.onPurchasesUpdated(OK, Collections.singletonList(new Purchase("{\"productId\":\"gem_60\",\"purchaseToken\":"
                        + "\"play-token-1\",\"obfuscatedAccountId\":\"" + order + "\",\"purchaseState\":1}", "sig")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return OK;
        }

        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            l.onConsumeResponse(OK, params.getPurchaseToken());
        }

        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return OK; }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { }
        @Override public void startConnection(BillingClientStateListener l) { }
    }
}
