package com.fenmetix.libopensdk.event

/**
 * The game's activity got onRestart.
 */
class RestartEvent
