/*
 * Holds the paging state for the end of the video grid and renders it through ListEndFooter when
 * it is composed as a grid item.
 */
package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.component.ListEndFooter
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

private class VideoGridListEndFooter(
    private val hasMore: Boolean,
    private val isLoadingMore: Boolean,
    private val loadMoreError: String?,
    private val onRetryLoadMore: () -> Unit,
    private val contentRequestAction: () -> Unit,
) {

    @Composable
    fun LazyGridItemScope.invoke() {
        // loadMoreError becomes errorMessage, and contentRequestAction goes to onRequestContent,
        // which is separate from the retry callback.
        ListEndFooter(
            hasMore = hasMore,
            isLoadingMore = isLoadingMore,
            errorMessage = loadMoreError,
            onRetry = onRetryLoadMore,
            onRequestContent = contentRequestAction,
        )
    }
}
