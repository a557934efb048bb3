package com.dormevan.app.dance.ui.playlist

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 播放请求：待播列表 + 起播索引。
 * - startIndex = 0 → 从头播放
 * - startIndex > 0 → 从该条开始
 */
data class PlaylistPlayRequest(
    val items: List<VideoInfo>,
    val startIndex: Int = 0
)
