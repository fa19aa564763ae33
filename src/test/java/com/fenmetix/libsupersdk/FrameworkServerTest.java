/*
 * Tests of user verification, orders and the submit config against SuperSDKServer. setUp starts
 * the server and the main activity, points messages at the game object "Game", inits DataManager
 * with the server's app id and secret, subscribes to login successes and clears UnityPlayer's
 * recorded messages. Results reach the game as recorded "UnitySendMessage(obj, method, payload)"
 * lines; await waits for exactly one and clears it, and next also checks the method and parses the
 * payload as JSON.
 */
package com.fenmetix.libsupersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.LoginSuccessEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.manager.i.IHttpListener;
import com.fenmetix.libsupersdk.model.PayInfo;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.SDKUtil;
import com.fenmetix.supersdk.MainActivity;
import com.fenmetix.supersdk.SuperSDKMessager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import start.SuperSDKServer;

/** User verification, orders and the submit config against the SuperSDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkServerTest {
    private final List<String> uids = new ArrayList<>();
    private final Object loginListener = new Object() {
        @Subscribe
        public void on(LoginSuccessEvent event) {
            uids.add(event.getSupersdkUid());
        }
    };

    @Before
    public void setUp() throws Exception {
        SuperSDKServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        SuperSDKMessager.setUnityObj("Game");
        DataManager.getInstance().init(SuperSDKServer.APP_ID, SuperSDKServer.APP_SECRET, "google");
        BusProvider.getInstance().register(loginListener);
        UnityPlayer.clearSentMessages();
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(loginListener);
    }

    /** The one message sent since the last look, waiting (bounded) for the server's answer. */
    private static String await() throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper each round so
        // posted callbacks can send their message.
        for (int i = 0; i < 250 && UnityPlayer.getSentMessages().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> sent = UnityPlayer.getSentMessages();
        // Exactly one message must have been sent; on failure the assertion shows the whole list.
        assertEquals(sent.toString(), 1, sent.size());
        UnityPlayer.clearSentMessages();
        return sent.get(0);
    }

    private static JSONObject next(String method) throws Exception {
        String line = await();
        // Drops the prefix and the closing ")" to leave the JSON payload.
        String prefix = "UnitySendMessage(Game, " + method + ", ";
        assertTrue(line, line.startsWith(prefix));
        return new JSONObject(line.substring(prefix.length(), line.length() - 1));
    }

    private static JSONObject login(String openId) throws Exception {
        // The callback puts "openid" on the verified data; the game's onUserResult then carries it
        // back, as the test checks.
        SDKUtil.doVerifyUser(openId, "token-" + openId, "", new HashMap<>(), data -> {
            data.setExtra("openid", openId);
            return false;
        });
        return next("onUserResult");
    }

    @Test
    public void verifiedUserLogsInAndARefusedOneFails() throws Exception {
        JSONObject ok = login("o-1");
        assertEquals("login_success", ok.getString("type"));
        assertEquals("o-1", ok.getString("openid"));
        // Exactly one LoginSuccessEvent, carrying the same uid the game received.
        assertEquals(Collections.singletonList(ok.getString("uid")), uids);
        assertEquals(ok.getString("uid"), DataManager.getInstance().getCurUID());

        // A wrong secret makes the server refuse the user, answered as login_fail with code
        // "1002".
        DataManager.getInstance().init(SuperSDKServer.APP_ID, "wrong-secret", "google");
        JSONObject refused = login("o-1");
        assertEquals("login_fail", refused.getString("type"));
        assertEquals("1002", refused.getString("code"));
    }

    @Test
    public void orderIsCreatedThenCheckedForTheGame() throws Exception {
        login("o-pay");
        Map<String, String> pay = new HashMap<>();
        pay.put("product_id", "gem.6");
        pay.put("order_amount", "6.00");
        // An array so the lambdas can store the orders they get.
        final PayInfo[] created = new PayInfo[2];
        SDKUtil.createOrder(pay, data -> created[0] = new PayInfo(data));
        // The second order has no amount, and the test expects it not to be ok.
        pay.remove("order_amount");
        SDKUtil.createOrder(pay, data -> {
            created[1] = new PayInfo(data);
            // This message is what await waits for; afterwards the test reads both orders.
            SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, "Game", "created", "");
        });
        await();
        assertTrue(created[0].isOk());
        assertEquals("6.00", created[0].getOrderAmount());
        assertEquals("gem.6", created[0].getProductId());
        assertFalse(created[1].isOk());

        // Checking the first order with a store order id must give pay_success for that same order
        // id.
        SDKUtil.checkOrder(created[0], Collections.singletonMap("sdk_order_id", "GPA.1"));
        JSONObject paid = next("onPayResult");
        assertEquals("pay_success", paid.getString("type"));
        assertEquals(created[0].getOrderId(), paid.getString("order_id"));
    }

    @Test
    public void submitConfigIsKeptAndNoAnswerIsACancel() throws Exception {
        // Clearing the kept config makes the value checked below come from this request.
        DataHelper.instance().setSubmitConfig(null);
        HttpManager.getSubmitConfig(data ->
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, "Game", "config", data.getData("privacySwitch")));
        assertEquals("UnitySendMessage(Game, config, true)", await());
        assertEquals("true", DataHelper.instance().getSubmitConfig().get("privacySwitch"));

        // No answer comes from this address, and the test expects onCancelled rather than
        // onResponse.
        HttpManager.doSubmitRequest(null, "http://127.0.0.1:9/none", new HashMap<>(), null, new IHttpListener() {
            @Override
            public void onResponse(String result) {
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, "Game", "http", result);
            }

            @Override
            public void onCancelled() {
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, "Game", "http", "cancelled");
            }
        });
        assertEquals("UnitySendMessage(Game, http, cancelled)", await());
    }
}
