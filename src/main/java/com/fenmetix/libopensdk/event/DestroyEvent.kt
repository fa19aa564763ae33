package com.fenmetix.libopensdk.event

/**
 * The game's activity got onDestroy.
 */
class DestroyEvent
