/*
 * Holds the public playlist detail screen state and recomputes counts and playable duration from
 * the loaded detail on each read, so with no detail they are all zero.
 */
package com.dormevan.app.dance.ui.playlist

import com.dormevan.app.dance.model.kt.PublicPlaylistDetail
import com.dormevan.app.dance.model.kt.PublicPlaylistItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.model.kt.playableVideo
import com.dormevan.app.dance.model.kt.playableVideos

/**
 * 公共歌单详情页状态。
 *
 * @param confirm 部分可播确认状态
 * @param playRequest 已就绪的歌单播放请求
 */
data class PublicPlaylistDetailUiState(
    val playlistId: String = "",
    val playlistName: String = "",
    val isLoading: Boolean = false,
    val detail: PublicPlaylistDetail? = null,
    val loadError: String? = null,
    val canRetry: Boolean = false,
    val playBlockedMessage: String? = null,
    val confirm: PartialPlayConfirm? = null,
    val playRequest: PlaylistPlayRequest? = null,
) {
    /** 全部条目（含失效占位） */
    val rows: List<PublicPlaylistItem>
        get() = detail?.items.orEmpty()

    /**
     * Counts only entries that the model reports as playable.
     */
    val playableCount: Int
        get() = detail?.playableVideos()?.size ?: 0

    /**
     * Uses the real item list size first and falls back to the declared itemCount only when items
     * is null.
     */
    val totalCount: Int
        get() = detail?.items?.size ?: detail?.itemCount ?: 0

    /**
     * Clamped so a declared total below the playable count never goes negative.
     */
    val unavailableCount: Int
        get() = (totalCount - playableCount).coerceAtLeast(0)

    /**
     * Rows with no playable video add nothing, and negative durations count as zero.
     */
    val playableSeconds: Int
        get() = rows.sumOf { item -> item.playableVideo()?.duration?.coerceAtLeast(0) ?: 0 }
}
