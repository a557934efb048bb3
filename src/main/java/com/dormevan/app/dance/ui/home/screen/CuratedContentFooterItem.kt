/*
 * Draws the end-of-feed footer from the feed fields of the UI state this instance was built with.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dormevan.app.dance.ui.compose.component.ListEndFooter

internal class CuratedContentFooterItem(
    private val uiState: CuratedUiState,
    private val onLoadMoreFeed: () -> Unit,
    private val contentRequestAction: (() -> Unit)?,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Retrying calls the same load-more callback as paging, and the optional content-request
        // action is passed through as given, null included.
        ListEndFooter(
            hasMore = uiState.feedHasMore,
            isLoadingMore = uiState.isFeedLoading,
            errorMessage = uiState.feedErrorMessage,
            onRetry = onLoadMoreFeed,
            onRequestContent = contentRequestAction,
        )
    }
}
