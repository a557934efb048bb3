/*
 * Holds one immutable snapshot of the music screen, from the loaded library and queue to the
 * playing track, its lyrics and progress, and panel flags; derived getters recompute display
 * values from these fields on each read.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.data.lrc.LrcTimeline
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.ui.compose.component.PlayMode

data class MusicUiState(
    val resources: List<MusicResourceInfo> = emptyList(),
    /** 当前播放列表 */
    val queue: List<MusicResourceInfo> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    /** 正在播放的曲目；null 表示未点开播 */
    val playing: MusicResourceInfo? = null,
    val playerExpanded: Boolean = false,
    val lyrics: LrcTimeline = LrcTimeline.parse(""),
    /** 当前播放进度（毫秒） */
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isPlaying: Boolean = false,
    val playbackError: String? = null,
    val skipNotice: String? = null,
    val isFavorite: Boolean? = null,
    val favoriteToast: String? = null,
    val track: MusicTrack = MusicTrack.Original,
    val originUrl: String? = null,
    val playMode: PlayMode = PlayMode.Sequential,
    val queuePanelOpen: Boolean = false,
) {
    /**
     * Empty state shows only when loading has finished without an error and no resources came
     * back.
     */
    val isEmpty: Boolean
        get() = !isLoading &&
            errorMessage == null &&
            resources.isEmpty()

    /** 播放队列；queue 为空时使用 resources */
    val playbackQueue: List<MusicResourceInfo>
        get() = queue.ifEmpty { resources }

    val hasLyrics: Boolean
        get() = !lyrics.isEmpty

    /**
     * Returns -1 when nothing is playing or when the playing id is absent from playbackQueue,
     * which falls back to resources when queue is empty.
     */
    val currentQueueIndex: Int
        get() {
            val current = playing ?: return -1
            return playbackQueue.indexOfFirst { it.id == current.id }
        }

    /** 实际送播放器的地址：originUrl（非空白）→ audio_url */
    val activeMediaUrl: String
        get() = originUrl?.takeIf { it.isNotBlank() } ?: playing?.audioUrl.orEmpty()

    /** 当前始终不可切换音轨 */
    val canSwitchTrack: Boolean
        get() = false

    val queueVisible: Boolean
        get() = queuePanelOpen && playing != null

    /**
     * Example: 30000 of 120000 ms gives 0.25; a position past the duration clamps to 1, and a zero
     * duration gives 0.
     */
    val progressFraction: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
}
