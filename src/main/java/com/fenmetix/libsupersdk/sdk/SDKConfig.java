package com.fenmetix.libsupersdk.sdk;

/**
 * Manifest meta-data keys of the OpenSDK plugin, and the DataHelper key of the OpenSDK uid.
 */
public class SDKConfig {
    public static final String OPENSDK_APP_ID = "OPENSDK_APP_ID";
    public static final String OPENSDK_CHANNEL = "OPENSDK_CHANNEL";
    public static final String OPENSDK_PUBLIC_KEY = "OPENSDK_PUBLIC_KEY";
    public static final String OPENSDK_DEBUG = "OPENSDK_DEBUG";
    public static final String OPENSDK_CURRENTCY = "OPENSDK_CURRENTCY";
    public static final String OPENSDK_BASEURL = "OPENSDK_BASEURL";
    public static final String OPENSDK_NOTIFYURL = "OPENSDK_NOTIFYURL";
    public static final String OPENSDK_UID = "OPENSDK_UID";
}
