/*
 * Produces device identifiers and environment values for the SDK. The stored identifier path reads
 * a value cached in shared preferences, derives a new one only when nothing is cached, and
 * persists it so later calls return the same string. getDeviceId falls back from the telephony ID
 * to the Android ID to a random UUID. getRyDeviceId falls back from the IMEI to an OAID held by
 * DataHelper to the Android ID. getMac picks one of three MAC lookups by API level and uppercases
 * the result.
 */
package com.fenmetix.libsupersdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtil {
    /**
     * 获取设备ID, 本地没有时读取设备ID并持久化到本地
     */
    public static String getDeviceId(Activity activity, String prefsName) {
        // An empty cached value, not a missing key, is what triggers a fresh read. The cache lives
        // under the "device_id" key in the caller-chosen prefs file.
        String deviceId = readLocalDeviceId(activity, prefsName);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readDeviceId(activity);
            // Persisting matters most when readDeviceId falls back to a random UUID. Without it,
            // every call would return a different identifier.
            saveDeviceId(activity, prefsName, deviceId);  //持久化DEVICE_ID
        }
        return deviceId;
    }

    /**
     * 获取imei, 获取不到则获取oaid, 再失败则获取androidid
     */
    public static String getRyDeviceId(Activity activity) {
        // This uses a separate cache, the "ry_imei" key in the fixed "SuperSDK" file, so it never
        // shares a value with getDeviceId.
        String deviceId = readRyLocalDeviceId(activity, "ry_imei", "SuperSDK");
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 getImei is used, on API 23–25 the slot-0 device ID, and below
                    // that the single-SIM getDeviceId.
                    deviceId = tm.getImei();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    deviceId = tm.getDeviceId(0);
                } else {
                    deviceId = tm.getDeviceId(); //API < 23
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getOaid();
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = getAndroidId(activity);
                    }
                }
            } catch (Exception e) {
                // A telephony failure, such as a missing phone-state permission, takes the same
                // OAID-then-Android-ID fallback as an empty IMEI.
                deviceId = getOaid();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getAndroidId(activity);
                }
            }
        }
        // The result is written back on every call, including when it came from the cache.
        SharedPrefsUtil.putString(activity, "SuperSDK", "ry_imei", deviceId);
        return deviceId;
    }

    private static String getOaid() {
        String oaid = DataHelper.instance().getDataByKey("ry_oaid");
        // A value of "unknown" is mapped to "" so that getRyDeviceId's isEmpty check moves on to
        // the Android ID.
        if (TextUtils.isEmpty(oaid) || "unknown".equals(oaid)) {
            return "";
        }
        return oaid;
    }

    public static String getAndroidId(Context context) {
        String androidId = "unknown";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtil.d("\u8bfb\u53d6android id");
        } catch (Exception e) {
            LogUtil.e("\u83b7\u53d6android_id\u5931\u8d25\uff1a" + e.toString());
        }
        // Both a failed lookup and a null or empty setting collapse to "unknown", which
        // readDeviceId tests for.
        if (androidId == null || androidId.length() == 0) {
            androidId = "unknown";
        }
        return androidId;
    }

    /**
     * 读取热云自己的 device_id
     */
    public static String readRyLocalDeviceId(Activity activity, String key, String prefsName) {
        String deviceId = SharedPrefsUtil.getString(activity, prefsName, key, "");
        LogUtil.d("\u70ed\u4e91\u65b9\u6cd5\u4ece\u672c\u5730\u6570\u636e\u4e2d\u8bfb\u53d6: " + deviceId);
        return deviceId;
    }

    public static String readLocalDeviceId(Activity activity, String prefsName) {
        String deviceId = SharedPrefsUtil.getString(activity, prefsName,
                "device_id", "");
        LogUtil.d("\u4ece\u672c\u5730\u6570\u636e\u4e2d\u8bfb\u53d6: " + deviceId);
        return deviceId;
    }

    public static void saveDeviceId(Activity activity, String prefsName, String deviceId) {
        LogUtil.d("\u4fdd\u5b58\u5230\u672c\u5730\u6570\u636e: " + deviceId);
        SharedPrefsUtil.putString(activity, prefsName,
                "device_id", deviceId);
    }

    public static String readDeviceId(Activity activity) {
        String deviceId = "";
        TelephonyManager tm = null;
        // The telephony ID is only attempted when the app targets an SDK below 29. On API 23 and
        // later it also needs READ_PHONE_STATE to be granted at runtime. Otherwise tm stays null
        // and the Android ID path runs.
        if (activity.getApplicationInfo().targetSdkVersion < 29) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                }
            } else {
                tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (tm != null) {
                deviceId = tm.getDeviceId();
                Log.d("SuperSDK", "\u8bfb\u53d6\u8bbe\u5907ID: " + deviceId);
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(activity);
            // A random UUID is the last resort. It stays stable only because getDeviceId persists
            // it.
            if ("unknown".equals(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                Log.d("SuperSDK", "\u7528UUID\u6807\u8bc6\u8bbe\u5907: " + deviceId);
            }
        }
        return deviceId;
    }

    public static String getTimeZone() {
        // The zone is fixed rather than read from the device. Its raw offset is 28,800,000 ms, and
        // 28800000 / 1000 / 3600 = 8, so the result is "+8". Non-positive hours get no sign, for
        // example "0" or "-5".
        TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
        int hours = tz.getRawOffset() / 1000 / 3600;
        if (hours > 0) {
            return "+" + hours;
        }
        return hours + "";
    }

    /**
     * 获取设备mac地址
     */
    public static String getMac(Activity activity) {
        String mac = "";
        // Below API 23 the MAC comes from WifiManager, on API 23–24 from the sysfs file, and from
        // API 24 by scanning network interfaces.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = getMacFromFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = getMacFromHardware();
        } else {
            mac = "02:00:00:00:00:00";
        }
        if (!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the hex letters from being cased by the device locale.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * Android  6.0 之前（不包括6.0）
     */
    private static String getMacDefault(Context context) {
        // This fixed address is returned when no context, WifiManager or connection info is
        // available.
        String mac = "02:00:00:00:00:00";
        if (context == null) {
            return mac;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.e("getMacDefault error");
        }
        return mac;
    }

    /**
     * Android 7.0之后获取Mac地址
     * 遍历循环所有的网络接口，找到接口是 wlan0
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is considered. If none exists, the loop ends and
                // the fixed fallback address is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // If wlan0 exists but reports no hardware address, the result is an empty
                    // string rather than the fallback address.
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon. A 6-byte address
                    // gives 18 characters, and removing the final colon leaves the usual 17.
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            LogUtil.e("getMacFromHardware error");
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 这个 Mac 地址就是 wlan0 这个 文件里面的。可以读取这个文件去获取
     * 读取 /sys/class/net/wlan0/address  这个文件，会直接读到Mac 地址
     */
    private static String getMacFromFile() {
        String mac = "02:00:00:00:00:00";
        try (BufferedReader br = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            // Only the file's first line is used. An IOException leaves the fixed fallback address
            // in place.
            mac = br.readLine();
        } catch (IOException e) {
            LogUtil.e("getMacFromFile error");
        }
        return mac;
    }

}
