package com.fenmetix.libopensdk.event

/**
 * The game's activity got onPause.
 */
class PauseEvent
