package com.fenmetix.libopensdk.event

import android.content.Context

/**
 * The SDK is created; context is the application.
 */
class CreateEvent(val context: Context)
