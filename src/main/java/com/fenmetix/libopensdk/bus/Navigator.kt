package com.fenmetix.libopensdk.bus

import com.fenmetix.libopensdk.event.NavigatorEvent

/**
 * Starts a page event: broadcast() asks the page towers for a page id, route() opens a fragment class directly.
 */
object Navigator {
    fun buildEvent() = NavigatorEvent.Builder()
}
