package com.dormevan.app.dance.ui.category.screen

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 分类视频列表页 UI 状态。
 *
 * - [isLoading] 首拉中
 * - [isLoadingMore] 翻页上拉中
 * - [errorMessage] 非 null 表示出错
 */
data class CategoryUiState(
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val errorMessage: String? = null,
    val videos: List<VideoInfo> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true
)
