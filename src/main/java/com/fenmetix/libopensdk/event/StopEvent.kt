package com.fenmetix.libopensdk.event

/**
 * The game's activity got onStop.
 */
class StopEvent
