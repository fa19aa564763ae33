/*
 * Exposes methods that page JavaScript can call. Each method posts a PluginEvent with a fixed
 * AgreeConfig type, so bus subscribers can show the matching agreement or privacy page. Every
 * method switches to the UI thread of DataManager's current activity before posting. This is
 * needed because WebView JavaScript interface calls arrive on a background thread.
 */
package com.fenmetix.supersdk.useragree

import android.webkit.JavascriptInterface
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.util.LogUtil

/**
 * @Description 网页的JS交互接口，提供协议的展示回调
 */
class AgreeJSHook {

    @JavascriptInterface
    fun agreement() {
        LogUtil.d("展示用户协议")
        // The event is built and posted inside runOnUiThread, so subscribers run on the main
        // thread.
        DataManager.getInstance().activity.runOnUiThread {
            val event = PluginEvent()
            event.type = AgreeConfig.SHOW_USER_AGREE
            BusProvider.getInstance().post(event)
        }
    }

    @JavascriptInterface
    fun privacy() {
        LogUtil.d("展示隐私政策")
        DataManager.getInstance().activity.runOnUiThread {
            val event = PluginEvent()
            event.type = AgreeConfig.SHOW_PRIVACY_POLICY
            BusProvider.getInstance().post(event)
        }
    }

    @JavascriptInterface
    fun agreementChannel() {
        LogUtil.d("渠道展示用户协议")
        DataManager.getInstance().activity.runOnUiThread {
            val event = PluginEvent()
            event.type = AgreeConfig.SHOW_USER_AGREE_CHANNEL
            BusProvider.getInstance().post(event)
        }
    }

    @JavascriptInterface
    fun privacyChannel() {
        LogUtil.d("渠道展示隐私政策")
        DataManager.getInstance().activity.runOnUiThread {
            val event = PluginEvent()
            event.type = AgreeConfig.SHOW_PRIVACY_POLICY_CHANNEL
            BusProvider.getInstance().post(event)
        }
    }

    @JavascriptInterface
    fun channelCustom() {
        LogUtil.d("渠道展示服务隐私政策")
        // Despite the method name, this posts SHOW_PRIVACY_USER_AGREE_CHANNEL rather than
        // SHOW_CUSTOM_PRIVACY_CHANNEL.
        DataManager.getInstance().activity.runOnUiThread {
            val event = PluginEvent()
            event.type = AgreeConfig.SHOW_PRIVACY_USER_AGREE_CHANNEL
            BusProvider.getInstance().post(event)
        }
    }
}
