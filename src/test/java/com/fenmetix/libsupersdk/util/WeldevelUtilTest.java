/*
 * Robolectric tests, on a WeldevelPluginActivity, of MetaInfMd5Util and the framework DeviceUtil.
 * The first writes a one-entry zip as the app's APK and checks that the hash is computed on init
 * and then kept; the second checks that the device id keeps its first value, the MAC format and
 * the time zone string. forgetActivity clears the activity from DataManager after each test.
 */
package com.fenmetix.libsupersdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.fenmetix.libsupersdk.manager.DataManager;
import com.tencent.tp.a.SignatureInfoTest;
import com.weldevel.plugin.WeldevelPluginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WeldevelUtilTest {
    private final Activity activity = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();

    @After
    public void forgetActivity() {
        // DataManager is shared, so the activity set by a test must not outlive it.
        DataManager.getInstance().setActivity(null);
    }

    /**
     * A zip holding only AndroidManifest.xml is enough as the APK for the hash.
     */
    private static void writeApk(File apk, String manifest) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest.getBytes("UTF-8"));
            zip.closeEntry();
        }
    }

    /** md5(md5(manifest entry) + MD5(signer)), kept per version code once computed. */
    @Test
    public void metaInfoMd5HashesManifestAndSignerOnce() throws Exception {
        DataManager.getInstance().setActivity(activity);
        SignatureInfoTest.signApp(activity.getApplication());
        File apk = File.createTempFile("weldevel", ".apk");
        apk.deleteOnExit();
        writeApk(apk, "<manifest package=\"com.weldevel.act.dmc.sg\"/>");
        activity.getApplicationInfo().sourceDir = apk.getPath();

        // Before initMetaInfoMd5 runs, the getter answers an empty string.
        assertEquals("", MetaInfMd5Util.getMetaInfoMd5(activity));
        assertEquals("601a79fc5d240732d7972ac79ea651c1", MetaInfMd5Util.initMetaInfoMd5(activity));
        writeApk(apk, "<manifest package=\"changed\"/>");
        // Changing the manifest does not change the answer, so the first result is reused.
        assertEquals("601a79fc5d240732d7972ac79ea651c1", MetaInfMd5Util.initMetaInfoMd5(activity));
        assertEquals("601a79fc5d240732d7972ac79ea651c1", MetaInfMd5Util.getMetaInfoMd5(activity));
    }

    @Test
    public void deviceUtilGivesKeptDeviceIdMacAndTimeZone() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        assertEquals("a1b2c3d4e5f60789", DeviceUtil.getDeviceId(activity, "SuperSDK"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000001");
        // A new ANDROID_ID still gives the first id, kept under "SuperSDK".
        assertEquals("a1b2c3d4e5f60789", DeviceUtil.getDeviceId(activity, "SuperSDK"));

        String mac = DeviceUtil.getMac(activity);
        // Without a wlan0 interface a fixed default is expected; otherwise six upper-case hex
        // pairs, or an empty string.
        if (NetworkInterface.getByName("wlan0") == null) {
            assertEquals("02:00:00:00:00:00", mac);
        } else {
            assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}|"));
        }
        assertEquals("+8", DeviceUtil.getTimeZone());
    }
}
