package com.dormevan.app.dance.analytics

/** Current playback state needed by [PlaybackTracker] to build events. */
data class PlaybackSnapshot(
    val resourceId: String,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val isPlaying: Boolean,
    val isBuffering: Boolean = false,
    val editionType: String
)
