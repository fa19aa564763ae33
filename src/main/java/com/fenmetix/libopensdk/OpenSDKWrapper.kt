package com.fenmetix.libopensdk

import android.app.Application
import android.content.Context
import android.content.Intent
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.DestroyEvent
import com.fenmetix.libopensdk.event.PauseEvent
import com.fenmetix.libopensdk.event.RestartEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.event.SignalTower
import com.fenmetix.libopensdk.event.StartEvent
import com.fenmetix.libopensdk.event.StopEvent
import com.fenmetix.libopensdk.util.LogUtil

/**
 * The game activity's lifecycle and results, passed to the SDK's bus as its events.
 */
object OpenSDKWrapper {

    /**
     * The sign-in pages and their fragments, each in its own module. A module that is not in the build has no tower.
     */
    private val PAGES = mapOf(
        UIPageType.EMAIL_CODE to "com.fenmetix.opensdk.emailcode.ui.EmailFragment",
        UIPageType.MOBILE_CODE to "com.fenmetix.opensdk.phone.ui.fragment.MobileLoginFragment",
        UIPageType.ALL to "com.fenmetix.opensdk.ui.OtherLoginFragment",
        UIPageType.QUICK to "com.fenmetix.opensdk.ui.QuickLoginFragment",
        UIPageType.BIND_EMAIL to "com.fenmetix.opensdk.bind.ui.BindEmailFragment",
    )

    /**
     * The plugins (each registers itself on the bus when made) of the modules in the build.
     */
    private val PLUGINS = listOf(
        "com.fenmetix.opensdk.plugin.GameContract",
        "com.fenmetix.opensdk.plugin.Google",
        "com.fenmetix.opensdk.plugin.GooglePlay",
        "com.fenmetix.opensdk.plugin.Twitter",
        "com.fenmetix.opensdk.plugin.Facebook",
        "com.fenmetix.opensdk.ui.UserCenter",
    )

    private val plugins = mutableListOf<Any>()

    /**
     * Opens the user database and, the first time, makes the page towers and plugins; then posts CreateEvent.
     */
    fun onCreate(application: Application) {
        OpenSDK.initializeApp(application)
        if (plugins.isEmpty()) {
            PAGES.forEach { (page, name) ->
                loadClass(name)?.let { clazz ->
                    plugins.add(SignalTower<Any>().apply {
                        pageId = page
                        @Suppress("UNCHECKED_CAST")
                        this.clazz = clazz as Class<Any>
                    })
                }
            }
            PLUGINS.forEach { name ->
                loadClass(name)?.let { plugins.add(it.getConstructor().newInstance()) }
            }
        }
        BusProvider.getInstance().post(CreateEvent(application))
    }

    private fun loadClass(name: String): Class<*>? {
        return try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            LogUtil.d("$name is not in this build")
            null
        }
    }

    fun onStart() {
        BusProvider.getInstance().post(StartEvent())
    }

    fun onRestart() {
        BusProvider.getInstance().post(RestartEvent())
    }

    fun onResume() {
        BusProvider.getInstance().post(ResumeEvent())
    }

    fun onPause() {
        BusProvider.getInstance().post(PauseEvent())
    }

    fun onStop() {
        BusProvider.getInstance().post(StopEvent())
    }

    fun onDestroy() {
        BusProvider.getInstance().post(DestroyEvent())
    }

    /**
     * context is the activity that got the result; a result without data gets an empty Intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context?) {
        BusProvider.getInstance().post(ActivityResultEvent(requestCode, resultCode, data ?: Intent()).apply {
            this.context = context
        })
    }
}
