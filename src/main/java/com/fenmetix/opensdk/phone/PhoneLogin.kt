package com.fenmetix.opensdk.phone

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.SignalTower
import com.fenmetix.opensdk.phone.ui.fragment.MobileLoginFragment

/**
 * Opens the mobile-code sign-in page for MOBILE_CODE.
 */
class PhoneLogin : SignalTower<MobileLoginFragment>() {
    init {
        pageId = UIPageType.MOBILE_CODE
        clazz = MobileLoginFragment::class.java
    }
}
