/*
 * Looks up values by name at run time. Manifest meta-data comes from the application info read
 * with GET_META_DATA, and resource ids come from Resources.getIdentifier in the app's own package.
 * Meta-data reads return the given default whenever a value is absent. The identifier helpers
 * return 0 when no resource of that name and type exists, and the string helper turns that 0 into
 * "".
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Manifest meta-data and resources looked up by name.
 */
public class AndroidUtil {

    /**
     * The application's meta-data value as a string ("" when absent or no context).
     */
    public static String getAppMetaData(Context context, String key) {
        return getAppMetaData(context, key, "");
    }

    public static String getAppMetaData(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data such as an integer or a boolean into
                // text, so the value 5 comes back as "5".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("meta-data " + key + ": " + e);
        }
        return defaultValue;
    }

    public static int getIdentifier(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdentifier(Context context, String name, String type) {
        // A null context throws here, unlike getAppMetaData, which returns its default for null.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableIdentifier(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getStringResource(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
