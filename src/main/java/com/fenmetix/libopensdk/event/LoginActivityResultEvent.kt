package com.fenmetix.libopensdk.event

import android.content.Context
import android.content.Intent

/**
 * An activity result of the login activity (context), e.g. of a third-party sign-in page.
 */
class LoginActivityResultEvent(val requestCode: Int, val resultCode: Int, val intent: Intent?) {
    var context: Context? = null
}
