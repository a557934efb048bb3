package com.dormevan.app.dance.ui.player

/**
 * 播放入口的最终决策结果。
 *
 * - [Play]    正常全本播放。
 * - [Preview] 试看。
 * - [Blocked] 不可播放（如视频地址缺失或受限）。
 */
sealed class PlaybackGate {
    /**
     * url is trimmed and non-empty when built by resolvePlaybackGate.
     */
    data class Play(val url: String) : PlaybackGate()
    data class Preview(val url: String) : PlaybackGate()
    object Blocked : PlaybackGate()
}
