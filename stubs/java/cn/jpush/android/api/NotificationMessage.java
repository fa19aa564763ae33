/*
 * Stand-in for JPush's Android client (cn.jpush.android.api.NotificationMessage): the push service
 * cannot be had here. A notification that JPushInterface showed.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId
                + ", notificationTitle=" + notificationTitle + ", notificationContent=" + notificationContent + "}";
    }
}
