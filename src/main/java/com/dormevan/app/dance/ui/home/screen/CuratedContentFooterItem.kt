package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dormevan.app.dance.ui.compose.component.ListEndFooter

/**
 * Footer values are read from the uiState captured at construction, so a newer state needs a new
 * instance.
 */
private class CuratedContentFooterItem(
    private val uiState: CuratedUiState,
    private val onLoadMoreFeed: () -> Unit,
    private val contentRequestAction: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ListEndFooter(
            hasMore = uiState.feedHasMore,
            loading = uiState.isFeedLoading,
            errorMessage = uiState.feedErrorMessage,
            onLoadMore = onLoadMoreFeed,
            onContentRequestClick = contentRequestAction,
        )
    }
}
