package com.fenmetix.opensdk.ui

import android.app.Activity
import android.content.Intent
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.login.OpenSDKLogin

/**
 * Opens the user center page (USER_CENTER) over the game; its result (logout, switch account, login) comes back to
 * OpenSDKLogin through the game activity.
 */
class UserCenter {

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun open(event: NavigatorEvent) {
        val activity = event.context as? Activity
        if (event.pageId == UIPageType.USER_CENTER && activity != null) {
            val intent = Intent(activity, UserCenterActivity::class.java)
            intent.putExtra(UserCenterActivity.URL, InitConfigRepository.getUserCenterConfig()?.url)
            intent.putExtra("role_info", event.objMap?.get("role_info") as? GameRoleInfo)
            activity.startActivityForResult(intent, OpenSDKLogin.REQUEST_CODE)
        }
    }
}
