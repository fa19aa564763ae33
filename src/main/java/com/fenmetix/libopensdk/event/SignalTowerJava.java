package com.fenmetix.libopensdk.event;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.constant.UIPageType;

/**
 * Base of the page plugins written in Java: they subscribe to NavigatorEvent themselves and route a page with
 * the event's parameters. Subclasses register themselves on the bus.
 */
public class SignalTowerJava {

    protected void route(NavigatorEvent event, Class<?> clazz) {
        FragmentEvent fragmentEvent = new FragmentEvent();
        fragmentEvent.fragmentClass = clazz;
        fragmentEvent.data = event.getStrMap();
        fragmentEvent.objData = event.getObjMap();
        BusProvider.getInstance().post(fragmentEvent);
    }

    protected void route(NavigatorEvent event, UIPageType pageId, Class<?> clazz) {
        if (event.getPageId() == pageId) {
            route(event, clazz);
        }
    }
}
