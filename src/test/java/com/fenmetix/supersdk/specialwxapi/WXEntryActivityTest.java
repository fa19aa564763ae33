/*
 * Simulates WeChat answering a share and checks the share results reaching the bus. weChatAnswers
 * packs a SendMessageToWX.Resp with a given error code into a bundle and sends it with
 * MMessageActV2 to the app's package. It returns the intent Robolectric recorded, with the token
 * extra added. The test builds the entry activity from answers for success, user cancel and send
 * failure, and ShareResults collects the three outcomes in order. ScreenshotShareTest reuses
 * ShareResults.
 */
package com.fenmetix.supersdk.specialwxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.supersdk.MainActivity;
import com.fenmetix.supersdk.util.DataUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Keeps the result parameter of share-result events only, in arrival order.
     */
    public static class ShareResults {
        public final List<String> results = new ArrayList<>();

        @Subscribe
        public void onPlugin(PluginEvent event) {
            if (DataUtil.SHARE_RESULT_TYPE.equals(event.getType())) {
                results.add(event.getParams(DataUtil.SHARE_RESULT_PARAMS));
            }
        }
    }

    /** WeChat's answer to a share, sent to the app's package.wxapi.WXEntryActivity as WeChat sends it. */
    static Intent weChatAnswers(Application app, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Robolectric records the started intent instead of launching it; the token extra is added
        // to that recorded intent.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void weChatsAnswersReachTheShareResult() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShareResults shareResults = new ShareResults();
        BusProvider.getInstance().register(shareResults);

        // In timeline mode a successful answer is reported as share_moments_success.
        DataUtil.SHARE_MODE = DataUtil.WX_TIMELINE;
        Intent ok = weChatAnswers(app, BaseResp.ErrCode.ERR_OK);
        // The answer is addressed to the wxapi.WXEntryActivity under the app's package.
        assertEquals("com.weldevel.act.dmc.sg.wxapi.WXEntryActivity", ok.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(com.weldevel.act.dmc.sg.wxapi.WXEntryActivity.class, ok).setup().get();
        // The entry page finishes itself once it has handled the answer.
        assertTrue(entry.isFinishing());
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(app, BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(app, BaseResp.ErrCode.ERR_SENT_FAILED)).setup();
        // One result per answer, in the order sent: success, cancel, failure.
        assertEquals(List.of("share_moments_success", "share_cancel", "share_fail"), shareResults.results);
        BusProvider.getInstance().unregister(shareResults);
    }
}
