package com.fenmetix.opensdk.bind

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.SignalTower
import com.fenmetix.opensdk.bind.ui.BindEmailFragment

/**
 * Opens the email bind page for BIND_EMAIL, which a sign-in answer asks for.
 */
class LoginBind : SignalTower<BindEmailFragment>() {
    init {
        pageId = UIPageType.BIND_EMAIL
        clazz = BindEmailFragment::class.java
    }
}
