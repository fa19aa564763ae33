package com.fenmetix.libopensdk.event

/**
 * The game's activity got onResume.
 */
class ResumeEvent
