/*
 * On each emitted Long, reloads my-page data via loadMyPageData(true, false) unless the UI state
 * already shows loading.
 */
package com.dormevan.app.dance.ui.my.screen

import kotlinx.coroutines.flow.FlowCollector

internal class CloudSyncCollector(
    private val viewModel: MyViewModel
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (!viewModel._uiState.value.isLoading) {
            viewModel.loadMyPageData(true, false)
        }
    }
}
