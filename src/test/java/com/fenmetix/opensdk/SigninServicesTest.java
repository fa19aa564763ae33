/*
 * Tests sign-in through Google, Twitter and Facebook from the list of other methods, and paying
 * from the game through Google Play. Instead of reaching those services, each test hands the app
 * the answer a service would give. For Google it is a status intent, for Twitter a call to the
 * router's onSuccess, and for Facebook a LoginClient.Result. For Google Play, a BillingClient
 * subclass is set by reflection into the GooglePlay plugin. Results travel as in the app: to the
 * login activity through SigninFlow.result, then on to the game, whose Unity messages are the
 * outcome the tests check.
 */
package com.fenmetix.opensdk;

import static com.fenmetix.opensdk.SigninFlow.result;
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
import com.fenmetix.libopensdk.service.pay.OpenSDKPay;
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

import java.net.URL;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.GooglePlayPurchases;
import start.OpenSDKServer;

/** Google, Twitter and Facebook sign-in, and pay through Google Play, from the game. */
@RunWith(RobolectricTestRunner.class)
public class SigninServicesTest {
    /**
     * Pay request JSON from the game; %s is the product id, and an empty one makes the order
     * request fail.
     */
    private static final String PAY = "{\"cp_order_id\":\"cp1\",\"product_id\":\"%s\",\"product_name\":\"Gems\","
            + "\"order_amount\":\"0.99\",\"currency_type\":\"USD\",\"ext\":\"\"}";
    private SigninFlow flow;

    @After
    public void tearDown() {
        if (flow != null) flow.close();
    }

    /** The list of sign-in methods, agreement ticked. */
    private void otherMethods() throws Exception {
        FacebookSdk.setExecutor(r -> { }); // nothing goes to Facebook's servers from here
        flow = new SigninFlow().login();
        flow.page(EmailFragment.class);
        flow.click("more_login");
        flow.page(OtherLoginFragment.class);
        // Ticks the agreement, which Google sign-in requires before it goes further.
        flow.click("check_contract");
    }

    @Test
    public void googleSignIn() throws Exception {
        otherMethods();
        flow.choose(UIPageType.GOOGLE);
        // Choosing Google first stops with the service-unavailable toast; the loop then answers
        // the GOOGLE request code as Google's page would.
        assertEquals(flow.string("opensdk_google_service_unavailable"), toast());
        // Google's sign-in page's answers, by status code.
        String[][] codes = {{"12501", "opensdk_google_sign_in_cancel"}, {"7", "opensdk_google_network_error"},
                {"10", "opensdk_google_internal_error"}, {"14", "opensdk_google_login_interrupted"}};
        for (String[] c : codes) {
            // Each status goes into the googleSignInStatus extra of a cancelled result, and the
            // toast must match the row's string.
            Intent data = new Intent().putExtra("googleSignInStatus", new Status(Integer.parseInt(c[0])));
            result(flow.login, UIPageType.GOOGLE.actionCode, Activity.RESULT_CANCELED, data);
            assertEquals(flow.string(c[1]), toast());
        }
    }

    @Test
    public void twitterSignIn() throws Exception {
        otherMethods();
        flow.choose(UIPageType.TWITTER);
        // The page's web view is private, so it is read by reflection.
        WebView web = ReflectionHelpers.getField(flow.page(TwitterLoginFragment.class), "mWebView");
        // The authorize page that the web view loads hands the token and verifier to its script's router.
        String html = new Scanner(new URL(SigninFlow.until(web::getUrl)).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the two word arguments passed to router.onSuccess in the page's script.
        Matcher m = Pattern.compile("router.onSuccess\\('(\\w+)','(\\w+)'\\)").matcher(html);
        // The html is the failure message, so a mismatch shows what the server returned.
        assertTrue(html, m.find());
        ((TwitterJSHook) shadowOf(web).getJavascriptInterface("router")).onSuccess(m.group(1), m.group(2));
        // No email: binding is offered and may be skipped.
        flow.page(BindEmailFragment.class);
        flow.click("close");
        // Hands the finished login's result to the game, which then reports login_success.
        flow.finishLogin();
        unity("login_success");
    }

    @Test
    public void facebookSignIn() throws Exception {
        otherMethods();
        flow.choose(UIPageType.FACEBOOK); // Facebook's own sign-in page is asked for
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(flow.login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        int request = 64206; // Facebook's login request code
        // A cancel with no data must give the Facebook cancel toast.
        result(flow.login, request, Activity.RESULT_CANCELED, null);
        assertEquals(flow.string("opensdk_facebook_login_cancel"), toast());
        // Facebook's page signs a user in: the id and token go to the server stand-in, which can't check them.
        String app = FacebookSdk.getApplicationId();
        LoginClient.Request req = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, Collections.singleton("public_profile"),
                DefaultAudience.FRIENDS, "rerequest", app, "auth-1");
        AccessToken token = new AccessToken("fb-token", app, "fb-user", req.getPermissions(), null, null, null, null, null, null);
        LoginClient.Result answer = new LoginClient.Result(req, LoginClient.Result.Code.SUCCESS, token, null, null);
        result(flow.login, request, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY, answer));
        // Waits a full second, since the token goes to the server and back before the toast
        // appears.
        SigninFlow.settle(1000);
        assertEquals("the Facebook token can not be verified", toast());
    }

    @Test
    public void payThroughGooglePlay() throws Exception {
        // Signs in by email code first, so the pay calls have a signed-in user.
        flow = new SigninFlow().login();
        flow.page(EmailFragment.class);
        flow.type("account_id", "payer@example.com");
        flow.click("check_contract");
        flow.click("ok");
        flow.page(CaptchaFragment.class);
        flow.type("captcha_view", SigninFlow.code("email:payer@example.com"));
        flow.finishLogin();
        unity("login_success");
        // An empty product id makes the order request fail, and the game gets pay_fail.
        SuperSDK.pay(String.format(PAY, ""));
        assertTrue(unity("pay_fail").contains("Get OrderId Failed."));
        // One pay type: straight to Google Play, whose service is absent here.
        String absent = "Could not query the product from Google Play";
        // Clearing makes unity() wait for this payment's message instead of matching the earlier
        // pay_fail.
        UnityPlayer.clearSentMessages();
        SuperSDK.pay(String.format(PAY, "gem_60"));
        assertTrue(unity("pay_fail").contains(absent));
        // Two: the pay type page, its outcome back to the game.
        Map<Object, Object> types = ReflectionHelpers.getField(PayTypeInfoRepository.INSTANCE, "payTypes");
        Map<Object, Object> saved = new LinkedHashMap<>(types);
        try {
            // A second key for the same type makes two pay types, so the game starts the pay type
            // page instead.
            types.put("second", types.values().iterator().next());
            UnityPlayer.clearSentMessages();
            SuperSDK.pay(String.format(PAY, "gem_60"));
            // Builds PayActivity from the intent the game asked to start, because Robolectric only
            // records that request.
            Intent next = SigninFlow.until(() -> shadowOf(flow.game.get()).getNextStartedActivityForResult()).intent;
            PayActivity page = Robolectric.buildActivity(PayActivity.class, next).setup().get();
            ViewGroup list = page.findViewById(page.getResources().getIdentifier("pay_type_list", "id", page.getPackageName()));
            assertEquals(2, list.getChildCount());
            list.getChildAt(0).performClick();
            // The first type is clicked; the page finishes, and its result reaches the game under
            // OpenSDKPay.REQUEST_CODE.
            result(flow.game.get(), OpenSDKPay.REQUEST_CODE, page);
            assertTrue(unity("pay_fail").contains(absent));
        } finally {
            types.clear();
            types.putAll(saved);
        }
        // Google Play's service (stand-in below) sells the product: the server checks the purchase, the game is paid.
        Object billing = ReflectionHelpers.getField(plugin(GooglePlay.class), "googlePlayBilling");
        ReflectionHelpers.setField(billing, "billingClient", new PlayService((PurchasesUpdatedListener) billing));
        UnityPlayer.clearSentMessages();
        SuperSDK.pay(String.format(PAY, "gem_60"));
        // pay_success must carry an order_id once the server accepts the recorded purchase.
        assertTrue(unity("pay_success").contains("order_id"));
    }

    private static Object plugin(Class<?> cls) {
        // Returns the first plugin in OpenSDKWrapper's private list that is a cls; get() throws
        // NoSuchElementException if there is none.
        List<Object> plugins = ReflectionHelpers.getField(OpenSDKWrapper.INSTANCE, "plugins");
        return plugins.stream().filter(cls::isInstance).findFirst().get();
    }

    /** Google Play's billing service: it has the product, takes the payment, records the purchase for the server. */
    private static class PlayService extends BillingClient {
        /**
         * One success result, shared by every call below.
         */
        private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        private final PurchasesUpdatedListener listener;

        PlayService(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            try {
                // Answers only the first requested SKU, as an inapp product with that id; a
                // JSONException from the constructor becomes a test failure.
                String sku = params.getSkusList().get(0);
                l.onSkuDetailsResponse(OK, Collections.singletonList(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\"}")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            Map<String, ?> payments = ReflectionHelpers.getStaticField(OpenSDKServer.class, "payments");
            GooglePlayPurchases.record("play-token-1", "gem_60");
            try {
                listener.onPurchasesUpdated(OK, Collections.singletonList(new Purchase("{\"productId\":\"gem_60\",\"purchaseToken\":"
                        + "\"play-token-1\",\"obfuscatedAccountId\":\"" + Collections.max(payments.keySet()) + "\"}", "")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return OK;
        }

        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            // Consuming succeeds at once with the same token.
            l.onConsumeResponse(OK, params.getPurchaseToken());
        }

        /**
         * Reports a ready, connected client that supports any feature; the remaining calls do
         * nothing, and queryPurchases returns null.
         */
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
