/*
 * Carries an API request over the shared event bus: an ApiType, a context, a view bridge, and maps
 * of string and object parameters. Callers fill a Builder and call broadcast, which builds the
 * event through the private constructor and posts it to BusProvider's instance.
 */
package com.fenmetix.libopensdk.event

import android.content.Context
import com.fenmetix.libopensdk.architecture.ui.BaseView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ApiType

class ApiEvent private constructor(
  val apiId: ApiType?,
  val context: Context?,
  val bridge: BaseView?,
  val strMap: Map<String, String>,
  val objMap: Map<String, Any>?
) {

  data class Builder(
    var apiId: ApiType? = null,
    var context: Context? = null,
    var bridge: BaseView? = null,
    var strMap: MutableMap<String, String> = mutableMapOf(),
    var objMap: MutableMap<String, Any> = mutableMapOf(),
  ) {

    fun apiId(value: ApiType) = apply { apiId = value }

    fun context(value: Context) = apply { context = value }

    fun bridge(value: BaseView?) = apply { bridge = value }

    fun withStr(key: String, value: String) = apply {
      strMap[key] = value
    }

    /**
     * Keys already present are overwritten by the incoming map.
     */
    fun withStrMap(map: Map<String, String>) = apply {
      strMap.putAll(map)
    }

    fun withAny(key: String, value: Any) = apply {
      objMap[key] = value
    }

    fun withAnyMap(map: Map<String, Any>) = apply {
      objMap.putAll(map)
    }

    fun broadcast() {
      // The builder's own mutable maps are handed over, not copied, so later changes through this
      // builder also show in the posted event.
      val event = ApiEvent(apiId, context, bridge, strMap, objMap)
      BusProvider.getInstance().post(event)
    }
  }

  fun getObj(key: String): Any? {
    // Returns null both for a missing key and when objMap is null.
    return objMap?.get(key)
  }

}
