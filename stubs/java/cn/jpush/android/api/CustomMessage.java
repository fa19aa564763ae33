/*
 * Stand-in for JPush's Android client (cn.jpush.android.api.CustomMessage): the push service
 * cannot be had here. A custom message that JPushInterface.pushMessage delivered.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String messageId;
    public String title;
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", message=" + message + "}";
    }
}
