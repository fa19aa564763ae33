/*
 * Connects a push-notification library to an SDK event bus. An instance registers itself on the
 * bus when it is built on the main thread, then reacts to bus events. CreateEvent stores the
 * Activity that every later handler uses, so it must arrive before any init, login or plugin
 * event. Init starts the push service and, on a device that looks like an emulator, installs a
 * custom notification layout. Login binds the user id as the alias, and plugin events set tags or
 * stop and resume push.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper

import cn.jpush.android.api.CustomPushNotificationBuilder
import cn.jpush.android.api.JPushInterface

import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.InitSuccessEvent
import com.fenmetix.libsupersdk.event.LoginSuccessEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.LogUtil

class AndJPushGoogle{

    /**
     * Set only by onCreate. Because it is lateinit, any handler that runs before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity : Activity

    init {
        // An instance built off the main thread is never registered and receives no events.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //在主线程中注册
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        // The cast throws ClassCastException if the event context is not an Activity.
        mActivity = event.context as Activity
    }

    @Subscribe
    fun initSuccess(event: InitSuccessEvent) {
        // toBoolean is true only for "true" in any letter case, so any other meta-data value keeps
        // debug mode off.
        val debug = AndroidUtil.getAppMetaData(mActivity, "JPUSH_DEBUG", "false")
        JPushInterface.setDebugMode(debug.toBoolean())
        JPushInterface.init(mActivity)
        //模拟器下处理自定义通知
        if (isSimulator(mActivity)) {
            //加载自定义布局
            val layoutId = AndroidUtil.getLayoutIdentifier(mActivity, "customer_notification_layout")
            val iconId = AndroidUtil.getIdentifier(mActivity, "j_notification_icon");
            val titleId = AndroidUtil.getIdentifier(mActivity, "j_notification_title");
            val contentId = AndroidUtil.getIdentifier(mActivity, "j_notification_text");
            val timeId = AndroidUtil.getIdentifier(mActivity, "j_notification_time");
            val builder = CustomPushNotificationBuilder(mActivity, layoutId, iconId, titleId, contentId, timeId)
            builder.layoutIconDrawable = AndroidUtil.getDrawableIdentifier(mActivity, "jpush_notification_icon");
            builder.statusBarDrawable = AndroidUtil.getDrawableIdentifier(mActivity, "jpush_notification_icon");
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }
    }
    
    @Subscribe
    fun loginSuccess(event: LoginSuccessEvent) {
        val uid = event.getSupersdkUid()
        JPushInterface.setAlias(mActivity, 1, uid)
    }
    
    @Subscribe
    fun setTags(event : PluginEvent){
        if("JPushSetTags" == event.getType()){
            val tags = event.getParams("JPushTags")
            // For example, "a,b,,a" splits into a, b, "" and a. toSet drops the second a but keeps
            // the empty string, and tags are not trimmed, so " b" differs from "b".
            val tagArray = tags.split(",")
            val tagSet = tagArray.toSet()
            JPushInterface.setTags(mActivity, 1, tagSet);
        }
    }
    
    @Subscribe
    fun switchPush(event : PluginEvent){
        if("JPushSwitch" == event.getType()){
            val type = event.getParams("Switch")
            // Any value other than "stop" or "resume" is ignored.
            if("stop" == type){
                LogUtil.d("关闭推送");
                JPushInterface.stopPush(mActivity);
            }else if("resume" == type) {
                LogUtil.d("重新打开推送");
                JPushInterface.resumePush(mActivity);
            }
        }
    }
    
    private fun canCallPhone(context: Context) : Boolean{
        val intent = Intent()
        // This only checks whether some app resolves ACTION_DIAL, and the number is never dialed.
        intent.data = Uri.parse("tel:" + "123456");
        intent.action = Intent.ACTION_DIAL
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null;
    }
    
    private fun isSimulator(context: Context): Boolean {
        //根据光线传感器判断
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        // A device with no light sensor counts as an emulator. A device that has one still counts
        // as an emulator if nothing handles the dial intent.
        if (sensor == null) {
            return true
        }
        return !canCallPhone(context)
    }
}
