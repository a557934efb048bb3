package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 首页 UI 状态
 * 承载首页所有视频列表数据：Hero、今日精选、热门、全部视频
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    /** Hero 左卡 */
    val heroLeft: VideoInfo? = null,
    /** Hero 右卡 */
    val heroRight: VideoInfo? = null,
    /** 今日精选 */
    val picks: List<VideoInfo> = emptyList(),
    /** 热门 */
    val hot: List<VideoInfo> = emptyList(),
    /** 全部视频 */
    val allVideos: List<VideoInfo> = emptyList()
)
