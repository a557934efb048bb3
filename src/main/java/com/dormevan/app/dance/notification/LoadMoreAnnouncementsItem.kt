/*
 * Lazy-list item showing the load-older-announcements button, with its loading indicator tied to
 * the UI state's isLoadingMore flag and clicks routed to the view model's loadMore.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class LoadMoreAnnouncementsItem(
    private val viewModel: DeviceAnnouncementViewModel,
    private val state: State<DeviceAnnouncementUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LoadMoreButton(
            text = "加载更早公告",
            isLoading = state.value.isLoadingMore,
            onClick = LoadMoreAnnouncementsAction(viewModel),
        )
    }
}
