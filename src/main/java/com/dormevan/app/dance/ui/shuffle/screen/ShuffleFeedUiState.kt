/*
 * Holds the shuffle feed screen state; the defaults describe an empty feed that expects page 1, is
 * set to play and has idle playback.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * As a data class, it is updated through copy, and equality compares every field.
 */
data class ShuffleFeedUiState(
    val items: List<VideoInfo> = emptyList(),
    val currentIndex: Int = 0,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val hasMore: Boolean = true,
    val nextPage: Int = 1,
    val isPlaying: Boolean = true,
    val playback: ShufflePlayback = ShufflePlayback.Idle,
    val quotaMessage: String? = null,
    /** Playback position of the current video in milliseconds. */
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
)
