/*
 * Tests the plugin's calls from the game on Robolectric: opening, moving and closing a web view
 * laid over the activity's content, reading the CPU temperature from thermal zones, restarting the
 * app, and the log lines written when the application and activity are created. Work the plugin
 * posts to the main thread is flushed with idle(). Log checks read ShadowLog entries under the
 * WeldevelPlugin tag.
 */
package com.weldevel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WeldevelPluginTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String msg) {
        // Compares whole messages, so a log line must match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeldevelPlugin")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private static void assertPlaced(View view, int left, int top, int width, int height) {
        // The view is expected to be placed by FrameLayout margins and an explicit size.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left, lp.leftMargin);
        assertEquals(top, lp.topMargin);
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    @Test
    public void openWebviewLaysTheViewOverTheGameAndCloseRemovesIt() {
        Activity game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
        WeldevelPlugin plugin = new WeldevelPlugin();
        // Arguments are one string split on ';'. The checks fit the margin order top, left,
        // bottom, right: 100;0;0;40 gives left 0, top 100, width screen minus 40 and height screen
        // minus 100. -16777216 is 0xFF000000, opaque black.
        plugin.OpenWebview("https://example.com/a;100;0;0;40;true;-16777216");
        idle();
        WebViewPlugin view = plugin.webView;
        DisplayMetrics screen = WeldevelPlugin.getDisplay();
        assertSame(game.findViewById(android.R.id.content), view.getParent());
        assertPlaced(view, 0, 100, screen.widthPixels - 40, screen.heightPixels - 100);
        assertEquals("https://example.com/a", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getLoadWithOverviewMode());
        assertEquals(0xFF000000, shadowOf(view).getBackgroundColor());
        assertEquals(View.VISIBLE, view.getVisibility());

        // Three fields are too few: the call is logged and ignored, so url still holds the first
        // page.
        plugin.OpenWebview("https://example.com/b;1;2");
        assertTrue(logged("OpenWebview args size is wrong:https://example.com/b;1;2"));
        assertEquals("https://example.com/a", plugin.url);

        // Five fields are accepted. The same view is reused and only moved: top 0, left 10, bottom
        // 0 and right 10 give width screen minus 20 and full height.
        plugin.OpenWebview("https://example.com/c;0;10;0;10");
        idle();
        assertSame(view, plugin.webView);
        assertPlaced(view, 10, 0, screen.widthPixels - 20, screen.heightPixels);
        assertEquals("https://example.com/c", shadowOf(view).getLastLoadedUrl());

        // Closing detaches the view from the content and clears the plugin's reference.
        plugin.CloseWebview("");
        idle();
        assertNull(plugin.webView);
        assertNull(view.getParent());
    }

    /** The answer follows the thermal zones this machine has: "Unknow" when none is a cpu or tsens zone. */
    @Test
    public void getCpuTempReadsTheThermalZones() throws Exception {
        // The expected answer depends on the machine running the test, so it is worked out here
        // from the real /sys/class/thermal.
        boolean cpuZone = false;
        File[] zones = new File("/sys/class/thermal").listFiles();
        // listFiles gives null when the folder is missing, which is treated as no zones.
        for (File zone : zones == null ? new File[0] : zones) {
            File type = new File(zone, "type");
            if (zone.getName().startsWith("thermal_zone") && type.canRead()) {
                String text = new String(Files.readAllBytes(type.toPath()));
                cpuZone |= text.contains("cpu") || text.contains("tsens_tz_sensor");
            }
        }
        String temp = new WeldevelPlugin().GetCpuTemp();
        if (cpuZone) {
            // With a cpu zone only the form is checked: a number, possibly negative, or Unknow.
            assertTrue(temp, Pattern.matches("-?[0-9.]+|Unknow", temp));
        } else {
            assertEquals("Unknow", temp);
        }
    }

    @Test
    public void restartStartsTheLaunchActivityThenExits() {
        Activity game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException carrying the status, so the JVM
        // survives; checkPermission is overridden to allow everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new WeldevelPlugin().Restart("");
            fail("Restart did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(previous);
        }
        // The relaunch was started before the exit, so it is still recorded on the activity's
        // shadow.
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        assertEquals("com.fenmetix.supersdk.MainActivity", relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void applicationAndActivityLogTheirCreation() {
        // Robolectric creates the application before the test body runs, so its creation log is
        // already there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeldevelPluginApplication);
        assertTrue(logged("WeldevelPluginApplication OnCreate called!"));
        Robolectric.buildActivity(WeldevelPluginActivity.class).setup();
        assertTrue(logged("WeldevelPluginActivity OnCreate called!"));
    }
}
