package com.fenmetix.libopensdk.bus

import com.fenmetix.libopensdk.event.ApiEvent

/**
 * Starts an API event (default login, a pay type) for the plugin that handles it.
 */
object Broadcast {
    fun buildEvent() = ApiEvent.Builder()
}
