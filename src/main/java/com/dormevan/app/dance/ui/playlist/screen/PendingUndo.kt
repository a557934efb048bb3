package com.dormevan.app.dance.ui.playlist.screen

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 待撤销移除视频的状态。
 *
 * @property playlistId 操作的歌单 ID。
 * @property video 被移除的视频。
 * @property index 移除前在列表中的位置（用于恢复顺序）。
 */
data class PendingUndo(
    val playlistId: String,
    val video: VideoInfo,
    val index: Int,
)
