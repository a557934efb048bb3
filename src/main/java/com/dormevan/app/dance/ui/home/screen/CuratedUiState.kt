/*
 * Immutable snapshot of a curated home screen, holding sections, categories and a separately paged
 * feed, each with its own loading and error fields.
 */
package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.SectionInfo
import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * The feed defaults to page 1 with feedHasMore true, so the first page counts as still to load.
 */
data class CuratedUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val sections: List<SectionInfo> = emptyList(),
    val feedItems: List<VideoInfo> = emptyList(),
    val feedNextPage: Int = 1,
    val isFeedLoading: Boolean = false,
    val feedHasMore: Boolean = true,
    val feedErrorMessage: String? = null,
    val categories: List<CategoryEntryItem> = emptyList(),
    val hasCompletedInitialLoad: Boolean = false,
)
