/*
 * Lazy-list item showing the load-older-results button, with its loading indicator tied to the UI
 * state's isLoadingMoreReceipts flag and clicks routed to loadMoreReceipts.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class LoadMoreReceiptsItem(
    private val viewModel: DeviceAnnouncementViewModel,
    private val state: State<DeviceAnnouncementUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LoadMoreButton(
            text = "加载更早的处理结果",
            isLoading = state.value.isLoadingMoreReceipts,
            onClick = LoadMoreReceiptsAction(viewModel),
        )
    }
}
