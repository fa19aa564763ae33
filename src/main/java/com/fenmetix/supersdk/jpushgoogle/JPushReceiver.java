/*
 * Receives JPush SDK callbacks and, for most of them, only writes the event to the log. Tapping a
 * notification is the one event that acts: it relaunches the activity held by DataManager,
 * carrying the notification's title and text. Command results with cmd 10000 are read for a vendor
 * platform code and a token, and the code is mapped to a vendor name for logging. The alias, tag
 * and custom-message callbacks also pass the message on to the JPushMessageReceiver base
 * implementation.
 */
package com.fenmetix.supersdk.jpushgoogle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.LogUtil;

/**
 * 接收Push通知等事件
 */
public class JPushReceiver extends JPushMessageReceiver {

    /**
     * 设置别名的返回结果
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int errorCode = jPushMessage.getErrorCode();
        LogUtil.d( "jpush设置别名errorCode：" + errorCode);
        // An error code of 0 counts as success, and only then is the alias logged.
        if(errorCode == 0){
            LogUtil.d( "jpush设置别名alias：" + jPushMessage.getAlias());
        }
        // The base receiver gets the result after it has been logged.
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 收到通知栏消息回调
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        LogUtil.d( "jpush收到通知栏消息：" + notificationMessage.toString());
    }

    /**
     * 点击通知栏消息回调
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        LogUtil.d( "jpush点击通知栏消息：" + notificationMessage.toString());
        try {
            // The target is the class of whatever activity DataManager holds. If it holds none,
            // getClass() throws a NullPointerException, which the catch below turns into a log
            // line.
            Intent intent = new Intent(context, DataManager.getInstance().getActivity().getClass());
            Bundle bundle = new Bundle();
            // Title and content are stored under JPush-style extra keys, so the activity must read
            // these exact key names.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notificationMessage.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", notificationMessage.notificationContent);
            intent.putExtras(bundle);
            // NEW_TASK is required to start an activity from a receiver context. SINGLE_TOP with
            // CLEAR_TOP brings an existing instance to the front instead of stacking a new one.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            context.startActivity(intent);
        } catch (Exception e){
            LogUtil.d( "通知点击打开游戏失败: " + e.toString());
        }
    }

    /**
     * 通知栏删除回调
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        LogUtil.d( "jpush清除通知栏消息：" + notificationMessage.toString());
    }

    /**
     * 注册成功(Registration ID)
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtil.d( "jpush注册成功：" + registrationId);
    }

    /**
     * 推送服务连接状态变化
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        LogUtil.d( "jpush连接状态：" + connected);
    }

    /**
     * 命令执行结果回调，cmd 10000 时带有厂商平台和 token
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtil.d( "jpush注册失败：" + cmdMessage);
        if (cmdMessage != null) {
            // Checking extra for null prevents a NullPointerException when cmd 10000 arrives
            // without a bundle.
            if (cmdMessage.cmd == 10000 && cmdMessage.extra != null) {
                String token = cmdMessage.extra.getString("token");
                int platform = cmdMessage.extra.getInt("platform");

                // Platform codes with no case below, such as 7, keep this default.
                String deviceName = "unkown";
                switch (platform) {
                    case 1:
                        deviceName = "小米";
                        break;
                    case 2:
                        deviceName = "华为";
                        break;
                    case 3:
                        deviceName = "魅族";
                        break;
                    case 4:
                        deviceName = "OPPO";
                        break;
                    case 5:
                        deviceName = "VIVO";
                        break;
                    case 6:
                        deviceName = "ASUS";
                        break;
                    case 8:
                        deviceName = "FCM";
                        break;
                }

                LogUtil.d( "jpush获取厂商信息：deviceName=" + deviceName + ", token=" + token);
            }
        }
    }

    /**
     * 设置标签的返回结果
     * */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        LogUtil.d( "jpush设置tag：" + jPushMessage.toString());
    }

    /**
     * 收到自定的 Message 消息推送的时候会调用此接口。
     * 获取推送的自定义消息
     * */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        LogUtil.d( "jpush收到自定义消息：" + customMessage.toString());
    }
}
