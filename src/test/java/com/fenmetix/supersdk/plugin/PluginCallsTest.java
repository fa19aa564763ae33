/*
 * Robolectric tests for SuperSDK plugin calls, each traced from the game's call to its answer.
 * call() sends JSON naming Game.OnResult through SuperSDK.callPlugin and runs the main looper.
 * answer() then takes the single message sent and strips the UnitySendMessage wrapper. The tests
 * cover: a permission request, device info before and after init (including a GLSurfaceActivity
 * result), notch data and focus flags, JPush alias and notifications, NetEase role info,
 * privacy-guide dialogs backed by the local server and stored agreement, and the full-screen
 * agreement page.
 */
package com.fenmetix.supersdk.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.SharedPrefsUtil;
import com.fenmetix.supersdk.MainActivity;
import com.fenmetix.supersdk.deviceinfo.DeviceInfoManager;
import com.fenmetix.supersdk.gpuinfo.GLSurfaceActivity;
import com.fenmetix.supersdk.useragree.AgreeJSHook;
import com.netease.htprotect.HTProtect;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import start.SuperSDKServer;

/** The plugins (NetEase, permission, device info, notch, JPush, privacy guide) from the game's calls to its answers. */
@RunWith(RobolectricTestRunner.class)
public class PluginCallsTest {
    /**
     * Kept so tearDown can pause, stop and destroy the game activity after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Clears messages from activity setup, so answer() sees only replies to the test's calls.
        UnityPlayer.clearSentMessages();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(String type, String params) {
        // params starts with a comma and adds fields after the callback key. For example,
        // ",\"permission\":\"CAMERA\"" gives
        // {"UNITY_OBJ":"Game","UNITY_PLUGIN_CALLBACK":"OnResult","permission":"CAMERA"}; an empty
        // params sends just the two keys.
        SuperSDK.callPlugin(type, "{\"UNITY_OBJ\":\"Game\",\"UNITY_PLUGIN_CALLBACK\":\"OnResult\"" + params + "}");
        // Replies posted to the main looper are recorded before answer() reads them.
        idle();
    }

    /** The body of the only answer sent since the last call, to Game.OnResult. */
    private static String answer() {
        List<String> sent = UnityPlayer.getSentMessages();
        // Exactly one message must be present; on failure all of them are listed.
        assertEquals(sent.toString(), 1, sent.size());
        String prefix = "UnitySendMessage(Game, OnResult, ";
        assertTrue(sent.get(0), sent.get(0).startsWith(prefix));
        // Clears the record, so the next answer() sees only later messages.
        UnityPlayer.clearSentMessages();
        // Drops the prefix and the closing parenthesis. "UnitySendMessage(Game, OnResult,
        // {\"code\":\"0\"})" becomes {"code":"0"}.
        return sent.get(0).substring(prefix.length(), sent.get(0).length() - 1);
    }

    private static View view(Dialog dialog, String idName) {
        // Resolves the id by name in the dialog's package. The null check names the missing id.
        View v = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    @Test
    public void checkPermissionAsksBareNamesAndAnswersTheUsersChoice() throws Exception {
        // Bare names gain the android.permission. prefix before the request.
        call("AndroidCheckPermission", ",\"permission\":\"CAMERA,RECORD_AUDIO\"");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                request.requestedPermissions);
        // One grant and one denial give code -1. Further down, a single grant gives 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("-1", new JSONObject(answer()).getString("code"));

        call("AndroidCheckPermission", ",\"permission\":\"CAMERA\"");
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("0", new JSONObject(answer()).getString("code"));
    }

    @Test
    public void deviceInfoAnswersKeysAndGpuOnlyAfterInit() throws Exception {
        // Marks SDK init as not done, so the device-info call is refused with an error string
        // instead of data.
        StatusManager.setInitSuccess(false);
        call("DeviceInfoget", ",\"deviceKey\":\"all\"");
        assertEquals("error:unity请在初始化成功后再调用获取设备信息接口", answer());

        UserSDKCallback.getInstance().initSuccess();
        idle();
        // initSuccess may send its own messages; they are cleared before the next call.
        UnityPlayer.clearSentMessages();
        call("DeviceInfoget", ",\"deviceKey\":\"model\"");
        JSONObject one = new JSONObject(answer());
        assertEquals(Build.MODEL, one.getString("model"));
        // A single key gives an object holding only that key.
        assertEquals(1, one.length());

        call("DeviceInfoget", ",\"deviceKey\":\"allGPU\"");
        // allGPU starts GLSurfaceActivity for a result. That activity finishes itself with result
        // code 9170, and its result is handed back to MainActivity, which then answers.
        Intent gpu = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GLSurfaceActivity.class.getName(), gpu.getComponent().getClassName());
        GLSurfaceActivity glActivity = Robolectric.buildActivity(GLSurfaceActivity.class, gpu).setup().get();
        idle();
        assertTrue(glActivity.isFinishing());
        assertEquals(9170, shadowOf(glActivity).getResultCode());
        shadowOf(activity).receiveResult(gpu, 9170, shadowOf(glActivity).getResultIntent());
        idle();
        // No GL here, so the GPU strings are null and left out; the device map comes with them.
        JSONObject all = new JSONObject(answer());
        // The device map keys are present even though GL yields no GPU strings.
        assertTrue(all.toString(), all.has("deviceId") && all.has("screenWidth"));

        // The Android side (DeviceInfoManager) gets the whole map with the GPU keys through the same screen.
        List<String> managerAnswers = new ArrayList<>();
        DeviceInfoManager.getInstance().getDeviceInfo(activity, "allGPU", managerAnswers::add);
        // Here the GL screen is started as a plain activity, so the intent is read with
        // getNextStartedActivity.
        Robolectric.buildActivity(GLSurfaceActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        assertTrue(managerAnswers.toString(), managerAnswers.get(0).contains("\"deviceId\""));

        // The instance is taken off the bus straight away, so only the direct calls below reach
        // it.
        AndDeviceInfo direct = new AndDeviceInfo();
        BusProvider.getInstance().unregister(direct);
        // An unknown key gives an empty string; a known key gives JSON holding that key.
        assertEquals("", direct.getDeviceInfo("noSuchKey"));
        assertEquals(Build.BRAND, new JSONObject(direct.getDeviceInfo("brand")).getString("brand"));
    }

    @Test
    public void notchScreenAnswersNotchDataAndFocusSetsImmersiveFlags() throws Exception {
        call("NotchScreenGet", "");
        JSONObject notch = new JSONObject(answer());
        // Under Robolectric no cutout is reported, so isNotch is false and orientation is 0.
        assertEquals("false", notch.getString("isNotch"));
        assertEquals("0", notch.getString("orientation"));

        activity.onWindowFocusChanged(true);
        // Gaining focus sets exactly this system UI visibility value on the decor view.
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void jpushSetsTheAliasOnLoginAndAnOpenedNotificationStartsTheGameWithItsText() {
        UserSDKCallback.getInstance().initSuccess();
        // A login carrying data.supersdk_uid u42 sets that uid as the JPush alias, logged under
        // the SuperSDK tag.
        UserSDKCallback.getInstance().loginSuccess(new AResData("{\"status\":\"ok\",\"data\":{\"supersdk_uid\":\"u42\"}}"));
        idle();
        assertTrue(ShadowLog.getLogsForTag("SuperSDK").stream().anyMatch(l -> l.msg.equals("jpush设置别名alias：u42")));
        call("JPushSwitch", ",\"Switch\":\"stop\"");
        // While stopped, a push returns -1 and is dropped. After resume, it returns a positive
        // value and exactly one notification is posted.
        assertEquals(-1, JPushInterface.pushNotification("Event", "dropped while stopped"));
        call("JPushSwitch", ",\"Switch\":\"resume\"");
        assertTrue(JPushInterface.pushNotification("Event", "Double drops today") > 0);
        idle();
        assertEquals(1, shadowOf(activity.getSystemService(android.app.NotificationManager.class)).size());

        // Opening the notification starts MainActivity with its title and text in the JPush
        // extras.
        assertTrue(JPushInterface.openLastNotification());
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Event", started.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        assertEquals("Double drops today", started.getStringExtra("cn.jpush.android.ALERT"));
    }

    @Test
    public void netEaseProtectionGetsTheRoleOnLoginSubmit() throws Exception {
        // A login-type submission passes the role to HTProtect; zoneName becomes serverName.
        SuperSDK.submitData("{\"ext\":\"login\",\"roleId\":\"r7\",\"roleName\":\"Hero\",\"zoneName\":\"S1\"}");
        idle();
        JSONObject role = new JSONObject(HTProtect.getRoleInfo());
        assertEquals("r7", role.getString("roleId"));
        assertEquals("S1", role.getString("serverName"));
        assertTrue(role.getString("extra").contains("GameVersion"));
    }

    // Records the channel answers that AndUserAgreed posts on the bus.
    public static class ChannelAnswers {
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void on(PluginEvent event) {
            if (event.getType().equals("agreeChannel") || event.getType().equals("refuseChannel")) {
                types.add(event.getType());
            }
        }
    }

    @Test
    public void privacyGuideAsksWhenTheServerSaysSoAndStoresOnlyAnAgreement() throws Exception {
        // The local server's reply decides whether the guide dialog is shown.
        SuperSDKServer.start();
        String app = ",\"appId\":\"1001\",\"appSecret\":\"ssdk-secret-1001\"";
        call("PrivacyGuideShow", app);
        Dialog guide = null;
        // The guide appears after an asynchronous server round trip, so it is polled for up to
        // about 5 s.
        for (int i = 0; i < 250 && guide == null; i++) {
            Thread.sleep(20);
            idle();
            guide = ShadowDialog.getLatestDialog();
        }
        assertNotNull(guide);
        assertEquals("file:///android_asset/privacy_guide.html",
                shadowOf((WebView) view(guide, "user_agreed_webview")).getLastLoadedUrl());
        // Refusing answers "false" and leaves privacyAgree unset (false).
        view(guide, "btn_user_refuse").performClick();
        idle();
        assertEquals("false", answer());
        assertFalse(SharedPrefsUtil.getBoolean(activity, "SuperSDK", "privacyAgree", false));

        // Reset, so the poll below waits for a new dialog rather than finding the refused one.
        ShadowDialog.reset();
        call("PrivacyGuideShow", app);
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        view(ShadowDialog.getLatestDialog(), "btn_user_agree").performClick();
        idle();
        assertEquals("true", answer());
        // With agreement stored, this call answers "true" at once, with no dialog step.
        call("PrivacyGuideShow", app);
        assertEquals("true", answer());

        ChannelAnswers channel = new ChannelAnswers();
        BusProvider.getInstance().register(channel);
        // The first channel call shows the dialog and the click agrees. The second call posts
        // agreeChannel with no click, as the two-item list shows.
        call("privacyGuideShowChannel", "");
        view(ShadowDialog.getLatestDialog(), "btn_user_agree").performClick();
        call("privacyGuideShowChannel", "");
        BusProvider.getInstance().unregister(channel);
        assertEquals(List.of("agreeChannel", "agreeChannel"), channel.types);
    }

    @Test
    public void pageLinksOpenTheAgreementFullScreen() {
        // The hook opens a full-screen dialog with the user agreement page. Its back icon
        // dismisses it.
        new AgreeJSHook().agreement();
        idle();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertEquals("用户服务协议", ((TextView) view(full, "tv_agree_title")).getText().toString());
        assertEquals("file:///android_asset/user_agree.html",
                shadowOf((WebView) view(full, "user_agreed_full_webview")).getLastLoadedUrl());
        view(full, "iv_agree_back").performClick();
        assertFalse(full.isShowing());
    }
}
