package com.dormevan.app.dance.ui.playlist

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 部分播放确认对话框状态
 * 可播放的视频数量少于歌单总数时保存的数据
 *
 * @param playlistName  正在播放的歌单名
 * @param totalCount    歌单总歌曲数
 * @param playable      可播放的视频列表
 */
data class PartialPlayConfirm(
    val playlistName: String,
    val totalCount: Int,
    val playable: List<VideoInfo>
) {
    /**
     * Clamped so playable exceeding totalCount yields 0; 12 total with 9 playable gives 3.
     */
    val missingCount: Int get() = (totalCount - playable.size).coerceAtLeast(0)
}
