/*
 * Reads history, favorites and downloads, then writes them into the view model's UI state in a
 * single update. When guestLocked is set, history and favorites are empty.
 */
package com.dormevan.app.dance.ui.my.screen

import kotlinx.coroutines.flow.update

internal class MyPageCoreLoader(
    private val guestLocked: Boolean,
    private val viewModel: MyViewModel,
    private val setLoadingFalse: Boolean
) {
    suspend fun load() {
        val allHistory = if (!guestLocked) {
            viewModel.historyRepo.getAll()
        } else {
            emptyList()
        }
        // Only the first 24 history records are kept, while historyTotal keeps the full count. For
        // example, 30 records give 24 shown and a total of 30.
        val historyRecords = allHistory.take(24)
        val history = historyRecords.map { it.videoItem }
        val favorites = if (!guestLocked) {
            viewModel.favoriteRepo.getAll()
        } else {
            emptyList()
        }
        val downloads = viewModel.loadDownloads()

        viewModel._uiState.update {
            it.copy(
                isLoading = if (setLoadingFalse) false else it.isLoading,
                historyTotal = allHistory.size,
                history = history,
                historyRecords = historyRecords,
                favorites = favorites,
                downloads = downloads
            )
        }
    }
}
