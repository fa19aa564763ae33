/*
 * Keeps process-wide SDK state in one eagerly created instance: the current activity, the app id,
 * secret and channel id passed to init, and the uid of the logged-in user. The string fields never
 * hold null, because init and setCurUID store "" in place of null. Reads that need the activity
 * (the server address, the version name and the version code) give "" or 0 while no activity is
 * set, so setActivity should run before them.
 */
package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

/**
 * The game's activity, the SuperSDK app settings the game gave, and the verified user.
 */
public class DataManager {
    /**
     * Manifest meta-data key of the SuperSDK server's address.
     */
    public static final String SUPERSDK_BASEURL = "SUPERSDK_BASEURL";
    private static final DataManager INSTANCE = new DataManager();

    private Activity activity;
    private String appId = "";
    private String appSecret = "";
    private String appChannelId = "";
    private String curUID = "";

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again overwrites all three values, and a null argument is stored as "", so
     * callers can compare the values without null checks.
     */
    public void init(String appId, String appSecret, String appChannelId) {
        this.appId = appId == null ? "" : appId;
        this.appSecret = appSecret == null ? "" : appSecret;
        this.appChannelId = appChannelId == null ? "" : appChannelId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    /**
     * The SuperSDK uid of the verified user; "" before login.
     */
    public String getCurUID() {
        return curUID;
    }

    public void setCurUID(String curUID) {
        this.curUID = curUID == null ? "" : curUID;
    }

    /**
     * The SuperSDK server's address from the manifest.
     */
    public String getSUrl() {
        // The manifest is read on every call rather than cached; with no activity set, AndroidUtil
        // returns its default of "".
        return AndroidUtil.getAppMetaData(activity, SUPERSDK_BASEURL);
    }

    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Shared by both version getters; it returns null when no activity is set or the package is
     * not found, and the getters turn that null into "" or 0.
     */
    private PackageInfo packageInfo() {
        if (activity == null) {
            return null;
        }
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("package info: " + e);
            return null;
        }
    }
}
