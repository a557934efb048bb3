/*
 * Holds one immutable snapshot of a creator's video list screen: load status, loaded videos, last
 * page fetched, and separate flags and messages for refreshing and paging.
 */
package com.dormevan.app.dance.ui.creator.screen

import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.search.screen.SearchContentStatus

data class CreatorProfileUiState(
    val creator: CreatorItem,
    val status: SearchContentStatus = SearchContentStatus.LOADING,
    val videos: List<VideoInfo> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val loadMoreError: String? = null
)
