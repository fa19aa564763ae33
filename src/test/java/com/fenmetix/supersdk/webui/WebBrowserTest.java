/*
 * Tests the web browser plugin on Robolectric: a full-screen browser started for result from the
 * main activity, a dialog browser, the share sheet a page opens through its alert, and the sign
 * helper. Each test calls the plugin through SuperSDK.callPlugin or builds WebViewActivity
 * directly. It then idles the main looper and reads what the shadows recorded: loaded URLs,
 * evaluated JavaScript, toasts, started intents and the messages sent to the Unity game object.
 * Before each test a fresh MainActivity is set up and UnityPlayer's recorded messages are cleared.
 */
package com.fenmetix.supersdk.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.MD5Util;
import com.fenmetix.supersdk.MainActivity;
import com.fenmetix.supersdk.webutil.WebEncryptUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    /**
     * Shared JSON prefix naming the game object and callback; each test appends its own fields and
     * the closing brace.
     */
    private static final String GAME = "{\"UNITY_OBJ\":\"Game\",\"UNITY_PLUGIN_CALLBACK\":\"OnWeb\",";
    private MainActivity main;

    @Before
    public void startGame() {
        // The plugin starts its activities from this activity, so tests read the started intents
        // from its shadow.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.clearSentMessages();
    }

    private static View find(View root, String name) {
        // Resolves the id from its resource name at run time through AndroidUtil.getIdentifier,
        // then looks the view up under root.
        return root.findViewById(AndroidUtil.getIdentifier(root.getContext(), name));
    }

    /** A page in WebViewActivity that asks, through its alert(), to share to these platforms. */
    private WebView pageSharesTo(String platforms) {
        Intent intent = new Intent(main, WebViewActivity.class).putExtra("gameParams", "{\"url\":\"http://127.0.0.1/event\"}");
        WebView view = (WebView) find(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get()
                .getWindow().getDecorView(), "activity_webview");
        shadowOf(view).getWebChromeClient().onJsAlert(view, "http://127.0.0.1/event", "js://webview?messageBody="
                + "{\"callbackFun\":\"onShare\",\"platforms\":\"" + platforms + "\",\"type\":\"1\","
                + "\"url\":\"http://127.0.0.1/s\",\"title\":\"T\",\"desc\":\"D\"}", null);
        return view;
    }

    @Test
    public void fullScreenBrowserSignsItsUrlAndTellsTheGameWhenLeft() throws Exception {
        // The expected map below holds these values: game_id 1001, channel_id c7 and supersdk_uid
        // u42.
        DataManager.getInstance().init("1001", "ssdk-secret-1001", "c7");
        DataManager.getInstance().setCurUID("u42");
        SuperSDK.callPlugin("SuperSDKBrowserfullScreenBrowser", GAME + "\"url\":\"http://127.0.0.1/event?landscape\",\"role\":\"r1\"}");
        // Runs the work the plugin posted, so the started-for-result intent is there to take.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        // The test expects the landscape marker in the URL to fix the browser in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());

        String url = shadowOf((WebView) find(web.getWindow().getDecorView(), "activity_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1/event?landscape&d="));
        // Everything after &d= is the payload: a JSON object in URL-safe Base64.
        String d = url.substring(url.indexOf("&d=") + 3);
        Map<String, String> data = JSONUtil.getMapFromJSONObj(new JSONObject(new String(Base64.decode(d, Base64.URL_SAFE), "UTF-8")));
        // sign and timestamp are taken out so the remaining fields can be compared exactly; ten
        // digits means a timestamp in Unix seconds.
        String sign = data.remove("sign");
        String timestamp = data.remove("timestamp");
        assertTrue(timestamp.matches("\\d{10}"));
        assertEquals(Map.of("platform", "ANDROID", "channel_id", "c7", "supersdk_uid", "u42", "game_id", "1001", "role", "r1"), data);
        // The timestamp goes back in before re-signing, so it is part of the signed data and sign
        // itself is not.
        data.put("timestamp", timestamp);
        assertEquals(sign, WebEncryptUtil.generateSign(data, "YOUR_SIGN_KEY").toLowerCase());

        web.onBackPressed();
        // Robolectric does not pass results between activities by itself, so the browser's result
        // is handed to the main activity, which should then tell the game exit.
        shadowOf(main).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("UnitySendMessage(Game, OnWeb, exit)"), UnityPlayer.getSentMessages());
    }

    @Test
    public void signSortsKeysLeavesOutSignAndSendsValuesAsUrlSafeBase64() {
        // A HashMap copy is needed to hold the null value, which Map.of would reject.
        Map<String, String> params = new HashMap<>(Map.of("b", "~~~", "a", "???", "sign", "old"));
        params.put("c", null);
        // Keys come out sorted a, b, c with sign dropped. "???" is bytes 3F 3F 3F, which URL-safe
        // Base64 writes as Pz8_ where standard Base64 gives Pz8/. "~~~" gives fn5- instead of
        // fn5+. The null value becomes empty.
        assertEquals("a=Pz8_&b=fn5-&c=", WebEncryptUtil.generateNormalizedString(params, "sign"));
        // The sign is the MD5 of the key, the normalised string and the key again.
        assertEquals(MD5Util.MD5("K" + "a=Pz8_&b=fn5-&c=" + "K"), WebEncryptUtil.generateSign(params, "K"));
    }

    @Test
    public void shareSheetShowsThePagesPlatformsAndTellsThePageWhenWeChatIsMissing() {
        // Platforms 1 and 3 are asked for; the check below expects them as the wechat and qq rows,
        // with friends and qqzone hidden.
        WebView page = pageSharesTo("1,3");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), List.of(
                find(sheet, "rl_share_wechat").getVisibility(), find(sheet, "rl_share_friends").getVisibility(),
                find(sheet, "rl_share_qq").getVisibility(), find(sheet, "rl_share_qqzone").getVisibility()));
        // No WeChat package is installed, so the click gives a toast and the page's onShare is
        // called with 4, 1 and a message.
        find(sheet, "web_share_wechat").performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onShare(4,1,\"未安装微信\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void onePlatformSharesAtOnceThroughQQAndItsCancelReachesThePage() {
        // Installing a package under this name lets the share be started into it.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        // With a single platform the test expects the share to start at once, without a click on
        // the sheet.
        WebView page = pageSharesTo("3");
        Activity web = (Activity) page.getContext();
        IntentForResult toQQ = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
        assertEquals("http://127.0.0.1/s", toQQ.intent.getStringExtra("targetUrl"));
        // A cancelled result reaches the page as onShare(2, 3, "") with an empty message.
        shadowOf(web).receiveResult(toQQ.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("javascript:onShare(2,3,\"\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void dialogBrowserLoadsThePageAndPassesItsResultsToTheGame() throws Exception {
        // The zone field is expected to be added to the URL as a query parameter, giving ?zone=3.
        SuperSDK.callPlugin("SuperSDKBrowserdialogBrowser", GAME + "\"url\":\"http://127.0.0.1/notice\",\"zone\":\"3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        WebView page = (WebView) find(root, "web_dialog_webview");
        assertEquals("http://127.0.0.1/notice?zone=3", shadowOf(page).getLastLoadedUrl());

        // Calls the page's JavaScript interface named Android through reflection, as page script
        // would, passing the text signed.
        Object hook = shadowOf(page).getJavascriptInterface("Android");
        hook.getClass().getMethod("callback", String.class).invoke(hook, "signed");
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog sends exit after the result already passed on; the expected list
        // fixes that order.
        find(root, "web_dialog_close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("UnitySendMessage(Game, OnWeb, signed)", "UnitySendMessage(Game, OnWeb, exit)"),
                UnityPlayer.getSentMessages());
    }
}
