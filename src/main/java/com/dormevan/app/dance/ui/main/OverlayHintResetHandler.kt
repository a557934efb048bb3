/*
 * Clears the shared search hint to an empty string unless search is shown as the overlay or as the
 * sheet underlay.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class OverlayHintResetHandler(
    private val uiState: State<MainUiState>,
    private val searchEntryHint: MutableState<String>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Both checks must pass to clear; search in either slot keeps the hint.
        if (uiState.value.overlay != MainOverlay.Search &&
            uiState.value.sheetUnderlay != MainOverlay.Search
        ) {
            searchEntryHint.value = ""
        }
    }
}
