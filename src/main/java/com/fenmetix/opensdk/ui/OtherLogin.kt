package com.fenmetix.opensdk.ui

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.SignalTower

/**
 * Opens the list of sign-in methods for ALL.
 */
class OtherLogin : SignalTower<OtherLoginFragment>() {
    init {
        pageId = UIPageType.ALL
        clazz = OtherLoginFragment::class.java
    }
}
