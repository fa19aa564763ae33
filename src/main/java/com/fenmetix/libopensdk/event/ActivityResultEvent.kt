package com.fenmetix.libopensdk.event

import android.content.Context
import android.content.Intent

/**
 * An activity result of the game's activity; intent is empty when the result came without one.
 */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val intent: Intent) {
    var context: Context? = null
}
