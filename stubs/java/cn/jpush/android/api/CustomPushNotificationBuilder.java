/*
 * Stand-in for JPush's Android client (cn.jpush.android.api.CustomPushNotificationBuilder): the
 * push service cannot be had here. The layout and view ids that JPushInterface fills for each
 * notification it shows.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    final int layoutId;
    final int iconId;
    final int titleId;
    final int contentId;
    final int timeId;
    public int layoutIconDrawable;
    public int statusBarDrawable;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int contentId, int timeId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.contentId = contentId;
        this.timeId = timeId;
    }
}
