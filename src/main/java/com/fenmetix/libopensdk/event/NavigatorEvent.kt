/*
 * Describes navigation to a UI page and sends it over the event bus in one of two forms. broadcast
 * builds and posts a NavigatorEvent. route posts a FragmentEvent instead, carrying the fragment
 * class and both maps to open a Fragment. The secondary Builder constructor starts from an
 * existing event.
 */
package com.fenmetix.libopensdk.event

import android.content.Context
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.architecture.ui.BaseView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.util.LogUtil

class NavigatorEvent private constructor(
  val pageId: UIPageType?,
  val context: Context?,
  val bridge: BaseView?,
  val strMap: Map<String, String>?,
  val objMap: Map<String, Any>?
) {

  data class Builder(
    var pageId: UIPageType? = null,
    var context: Context? = null,
    var bridge: BaseView? = null,
    var strMap: MutableMap<String, String>? = mutableMapOf(),
    var objMap: MutableMap<String, Any>? = mutableMapOf(),
    var fragmentClass: Class<out Fragment>? = null,
  ) {

    /**
     * The maps are copied with toMutableMap, so edits leave the source event untouched.
     * fragmentClass is not carried over and stays null.
     */
    constructor(navigatorEvent: NavigatorEvent) : this(
      navigatorEvent.pageId,
      navigatorEvent.context,
      navigatorEvent.bridge,
      navigatorEvent.strMap?.toMutableMap(),
      navigatorEvent.objMap?.toMutableMap()
    )

    fun pageId(value: UIPageType?) = apply { pageId = value }

    fun context(value: Context?) = apply { context = value }

    fun bridge(value: BaseView?) = apply { bridge = value }

    fun withStr(key: String, value: String) = apply {
      // If strMap is null, because a null map was copied or set, this and the other map setters do
      // nothing.
      strMap?.set(key, value)
    }

    fun withStrMap(map: Map<String, String>?) = apply {
      if (map != null)
        strMap?.putAll(map)
    }

    fun withAny(key: String, value: Any) = apply {
      objMap?.set(key, value)
    }

    fun withAnyMap(map: Map<String, Any>?) = apply {
      if (map != null)
        objMap?.putAll(map)
    }

    fun fragment(value: Class<out Fragment>?) = apply { fragmentClass = value }

    fun build(): NavigatorEvent {
      // fragmentClass is not part of NavigatorEvent; only route uses it.
      return NavigatorEvent(pageId, context, bridge, strMap, objMap)
    }


    /**
     * 广播事件
     */
    fun broadcast() {
      LogUtil.d("broadcast: $pageId: $strMap")
      val event = build()
      BusProvider.getInstance().post(event)
    }


    /**
     * 打开页面 Fragment, 并传递参数
     */
    fun route() {
      // route ignores pageId, context and bridge and passes the maps by reference.
      val event = FragmentEvent()
      event.fragmentClass = fragmentClass
      event.data = strMap
      event.objData = objMap
      BusProvider.getInstance().post(event)
    }
  }
}
