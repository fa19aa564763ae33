/*
 * Stand-in for JPush's Android client (cn.jpush.android.api.JPushInterface): the push service
 * cannot be had here. On this device it keeps the registration, alias, tags and push switch,
 * shows the notifications that arrive (pushNotification) through the NotificationManager, using
 * the custom builder's layout when one is set, and reports each result to the app's
 * JPushMessageReceiver by a broadcast with ACTION_RECEIVE_MESSAGE to this package. Pushes that
 * the server would send are played by pushNotification and pushMessage; openLastNotification
 * opens the last shown notification as a tap on it would.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_CALLBACK = "cn.jpush.android.CALLBACK";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String CB_REGISTER = "register";
    public static final String CB_CONNECTED = "connected";
    public static final String CB_ALIAS = "alias";
    public static final String CB_TAGS = "tags";
    public static final String CB_ARRIVED = "arrived";
    public static final String CB_OPENED = "opened";
    public static final String CB_MESSAGE = "message";
    /** Error code of an operation asked before init, or with an empty alias. */
    static final int ERROR_NOT_INIT = 1;
    static final int ERROR_INVALID = 2;
    private static final String TAG = "JPush";
    private static final String CHANNEL_ID = "jpush";

    private static Context appContext;
    private static boolean debugMode;
    private static String registrationId;
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags = new HashSet<>();
    private static CustomPushNotificationBuilder notificationBuilder;
    private static int nextId = 1;
    private static NotificationMessage lastNotification;
    private static PendingIntent lastOpenIntent;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this device once (a random registration id) and connects. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (registrationId == null) {
            // This stub makes the registration id on the device, as 18 random hex characters; in
            // JPush the id comes from its server when init registers.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            log("registered: " + registrationId);
            deliver(CB_REGISTER, registrationId);
        }
        deliver(CB_CONNECTED, !stopped);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        JPushMessage message = new JPushMessage(sequence);
        message.alias = newAlias;
        if (registrationId == null) {
            message.errorCode = ERROR_NOT_INIT;
        } else if (TextUtils.isEmpty(newAlias)) {
            message.errorCode = ERROR_INVALID;
        } else {
            alias = newAlias;
        }
        log("setAlias " + message);
        deliver(context, CB_ALIAS, message);
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        JPushMessage message = new JPushMessage(sequence);
        message.tags = new HashSet<>(newTags);
        if (registrationId == null) {
            message.errorCode = ERROR_NOT_INIT;
        } else {
            tags = new HashSet<>(newTags);
        }
        log("setTags " + message);
        deliver(context, CB_TAGS, message);
    }

    public static void stopPush(Context context) {
        stopped = true;
        log("push stopped");
        deliver(context, CB_CONNECTED, false);
    }

    public static void resumePush(Context context) {
        stopped = false;
        log("push resumed");
        deliver(context, CB_CONNECTED, true);
    }

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /**
     * A notification pushed to this device: shown and reported as arrived, unless push is not
     * initialised or stopped. Returns the notification id, or -1 when nothing was shown.
     */
    public static int pushNotification(String title, String content) {
        // Nothing reaches or comes from a server here: this stub builds and shows the notification
        // itself, where JPush's notifications are sent by its push server.
        if (appContext == null || stopped) {
            Log.w(TAG, "notification dropped: push " + (appContext == null ? "not initialised" : "stopped"));
            return -1;
        }
        Context context = appContext;
        NotificationMessage message = new NotificationMessage();
        message.notificationId = nextId++;
        message.msgId = String.valueOf(System.currentTimeMillis());
        message.notificationTitle = title;
        message.notificationContent = content;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        CustomPushNotificationBuilder custom = notificationBuilder;
        if (custom != null && custom.statusBarDrawable != 0) {
            icon = custom.statusBarDrawable;
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(content).setAutoCancel(true);
        if (custom != null && custom.layoutId != 0) {
            RemoteViews views = new RemoteViews(context.getPackageName(), custom.layoutId);
            views.setTextViewText(custom.titleId, title);
            views.setTextViewText(custom.contentId, content);
            views.setTextViewText(custom.timeId, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            if (custom.layoutIconDrawable != 0) {
                views.setImageViewResource(custom.iconId, custom.layoutIconDrawable);
            }
            builder.setContent(views);
        }
        // Tapping the notification reports it as opened to the receiver.
        PendingIntent open = PendingIntent.getBroadcast(context, message.notificationId,
                callbackIntent(context, CB_OPENED, message),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        builder.setContentIntent(open);
        manager.notify(message.notificationId, builder.build());
        lastNotification = message;
        lastOpenIntent = open;
        log("notification shown " + message);
        deliver(CB_ARRIVED, message);
        return message.notificationId;
    }

    /** Opens (taps) the last shown notification: it is cleared and its content intent sent. */
    public static boolean openLastNotification() {
        if (lastNotification == null || lastOpenIntent == null) {
            Log.w(TAG, "no notification to open");
            return false;
        }
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(lastNotification.notificationId);
        try {
            lastOpenIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "notification intent cancelled", e);
            return false;
        } finally {
            lastNotification = null;
            lastOpenIntent = null;
        }
        return true;
    }

    /** A custom (in-app) message pushed to this device, reported to the receiver's onMessage. */
    public static boolean pushMessage(String title, String content) {
        if (appContext == null || stopped) {
            Log.w(TAG, "message dropped");
            return false;
        }
        CustomMessage message = new CustomMessage();
        message.messageId = String.valueOf(System.currentTimeMillis());
        message.title = title;
        message.message = content;
        deliver(CB_MESSAGE, message);
        return true;
    }

    private static void deliver(String callback, Serializable message) {
        deliver(appContext, callback, message);
    }

    private static void deliver(Context context, String callback, Serializable message) {
        context.sendBroadcast(callbackIntent(context, callback, message));
    }

    private static Intent callbackIntent(Context context, String callback, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CALLBACK, callback);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
