/*
 * Connects two bus events to HTProtect. A CreateEvent stores the activity and initialises
 * HTProtect with a key read from string resources. A SubmitDataEvent whose "ext" value is "login"
 * reports the player's role to HTProtect. The class registers on the bus only when it is
 * constructed on the main thread; built on any other thread, it receives neither event. submit
 * relies on create having run first, because it reads the lateinit mActivity.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.JSONUtil
import com.netease.htprotect.HTProtect

class AndWangYiNHP {

    private lateinit var mActivity: Activity

    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun create(event: CreateEvent) {
        // The cast throws if the event context is not an Activity. submit later passes this field
        // to HTProtect.
        mActivity = event.context as Activity
        // 获取AppKey
        val appKey: String =
            AndroidUtil.getStringResource(this.mActivity, "NHP_GAME_KEY")
        // 初始化SDK
        HTProtect.init(this.mActivity, appKey)
    }


    /**
     * 提交数据埋点
     */
    @Subscribe
    fun submit(event: SubmitDataEvent) {
        if (event.data.containsKey("ext")) {
            // Only the "login" value is handled. A missing "ext" key or any other value is
            // ignored.
            when (event.data["ext"]) {
                "login" -> {
                    // Extra data goes to HTProtect as a JSON string, and only the app version name
                    // is included.
                    val map = mutableMapOf<String, Any>()
                    map["GameVersion"] =
                        DataManager.getInstance().appVersionName

                    // Role id, role name and zone name are plain map lookups, so a missing key
                    // passes null. The user id comes from DataManager, not from the event.
                    HTProtect.setRoleInfo(
                        mActivity,
                        event.data["roleId"],
                        event.data["roleName"],
                        DataManager.getInstance().curUID,
                        event.data["zoneName"],
                        JSONUtil.mapToJsonStr(map)
                    )
                }
            }
        }
    }


}
