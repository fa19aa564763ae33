/*
 * Listens on the shared bus for NavigatorEvent. When the event's pageId equals this tower's, it
 * posts a FragmentEvent carrying clazz and the event's maps. Registration runs in init, so pageId
 * and clazz must be set before any event arrives, or reading them throws.
 */
package com.fenmetix.libopensdk.event

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.util.LogUtil

open class SignalTower<T> {

    init {
        BusProvider.getInstance().register(this)
    }

    lateinit var pageId: UIPageType
    lateinit var clazz: Class<T>

    @Subscribe
    fun route(event: NavigatorEvent) {
        LogUtil.d(event.toString())
        if (pageId == event.pageId) {
            BusProvider.getInstance().post(
                FragmentEvent().apply {
                    fragmentClass = clazz
                    // A null or empty map is skipped, so that FragmentEvent field keeps whatever
                    // FragmentEvent sets.
                    if (!event.objMap.isNullOrEmpty()) {
                        this.objData = event.objMap
                    }
                    if (!event.strMap.isNullOrEmpty()) {
                        this.data = event.strMap
                    }
                })
        }
    }
}
