/*
 * Robolectric tests for the screenshot share flow and for QR-code link shortening. The first test
 * asks ScreenshotShare to share from MainActivity. It then builds the screenshot screen from the
 * intent that call recorded, and clicks its copy, save and retake buttons in turn. It checks the
 * clipboard, the latest toast, and the cancel result, which reaches both the callback and a
 * ShareResults subscriber on the shared bus. The second test starts the local SuperSDKServer, sets
 * DataManager's credentials, and polls until the link callback fires.
 */
package com.fenmetix.supersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.supersdk.MainActivity;
import com.fenmetix.supersdk.specialwxapi.WXEntryActivityTest;
import com.fenmetix.supersdk.ui.SuperSDKScreenShotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.SuperSDKServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotShareTest {
    /**
     * Resolves the view by its resource name through AndroidUtil.getIdentifier rather than through
     * an R constant.
     */
    private static View view(SuperSDKScreenShotActivity a, String name) {
        return a.findViewById(AndroidUtil.getIdentifier(a, name));
    }

    /** Lets background work and the main looper run until done (at most 5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives at most 250 rounds of 20 ms, about 5 s. Each sleep lets background threads
        // progress, and each idle runs whatever they posted to the main looper. It returns quietly
        // on timeout, so callers assert the condition again afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void screenshotOfTheGameIsShownSavedAndCopiedAndRetakingCancels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WXEntryActivityTest.ShareResults shareResults = new WXEntryActivityTest.ShareResults();
        BusProvider.getInstance().register(shareResults);
        List<String> results = new ArrayList<>();
        // The test never writes the image path it passes here. Results given to the callback
        // collect in results, so the cancel answer can be compared at the end.
        ScreenshotShare.getInstance().screenshotShare(main, new File(main.getCacheDir(), "none.png").getPath(), "CODE7", results::add);

        // Robolectric only records activities that are started. The screenshot screen is built by
        // hand from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SuperSDKScreenShotActivity shot = Robolectric.buildActivity(SuperSDKScreenShotActivity.class, intent).setup().get();
        // Moves the main looper's clock 500 ms ahead, so tasks posted with delays up to that run
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, view(shot, "rl_screenshot_share").getVisibility());

        view(shot, "ll_copy_code").performClick();
        ClipboardManager clipboard = (ClipboardManager) shot.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The permission is held before the save click, so the save runs without a permission
        // prompt.
        shadowOf(shot.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(shot, "ll_screenshot_save").performClick();
        // The save finishes asynchronously, so the toast is polled for. The assertion below fails
        // if the wait timed out.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Retaking finishes the screen. It reports share_cancel once to the callback given at the
        // start and once on the bus to the subscriber registered above.
        view(shot, "ll_screenshot_again").performClick();
        assertTrue(shot.isFinishing());
        assertEquals(List.of("share_cancel"), results);
        assertEquals(List.of("share_cancel"), shareResults.results);
        // BusProvider hands out one shared instance, so the subscriber is taken off it before the
        // test ends.
        BusProvider.getInstance().unregister(shareResults);
    }

    @Test
    public void qrCodeUrlIsShortenedByTheServer() throws Exception {
        SuperSDKServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataManager.getInstance().init("1001", "ssdk-secret-1001", "c7");
        // A one-element array lets the lambda store the URL while the array reference stays
        // effectively final.
        String[] shortUrl = {null};
        ScreenshotShare.getInstance().getQrCodeUrl(main, "invite", url -> shortUrl[0] = url);
        waitFor(() -> shortUrl[0] != null);
        // The URL is passed as the failure message, so a wrong prefix shows the actual link.
        assertTrue(shortUrl[0], shortUrl[0].startsWith("http://127.0.0.1:18081/s/"));
    }
}
