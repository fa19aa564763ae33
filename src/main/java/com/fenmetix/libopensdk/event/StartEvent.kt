package com.fenmetix.libopensdk.event

/**
 * The game's activity got onStart.
 */
class StartEvent
