/*
 * Stand-in for JPush's Android client (cn.jpush.android.service.JPushMessageReceiver): the push
 * service cannot be had here. Receives JPushInterface's broadcasts (ACTION_RECEIVE_MESSAGE) and
 * hands each to the callback that it names; the callbacks do nothing unless overridden.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String callback = intent.getStringExtra(JPushInterface.EXTRA_CALLBACK);
        Serializable message = intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE);
        if (callback == null) {
            return;
        }
        switch (callback) {
            case JPushInterface.CB_REGISTER:
                onRegister(context, (String) message);
                break;
            case JPushInterface.CB_CONNECTED:
                onConnected(context, (Boolean) message);
                break;
            case JPushInterface.CB_ALIAS:
                onAliasOperatorResult(context, (JPushMessage) message);
                break;
            case JPushInterface.CB_TAGS:
                onTagOperatorResult(context, (JPushMessage) message);
                break;
            case JPushInterface.CB_ARRIVED:
                onNotifyMessageArrived(context, (NotificationMessage) message);
                break;
            case JPushInterface.CB_OPENED:
                onNotifyMessageOpened(context, (NotificationMessage) message);
                break;
            case JPushInterface.CB_MESSAGE:
                onMessage(context, (CustomMessage) message);
                break;
            default:
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    /**
     * Nothing in this receiver calls this, because onReceive has no case for it. The JPush client
     * calls it when the user clears a notification.
     */
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }
}
