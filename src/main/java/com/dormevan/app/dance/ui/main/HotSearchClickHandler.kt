/*
 * Handles a hot-search tap: tracks non-blank hints, stores the hint in shared state, then opens
 * search.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.analytics.Analytics

internal class HotSearchClickHandler(
    private val viewModel: MainViewModel,
    private val searchEntryHint: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(hint: String) {
        if (hint.isNotBlank()) {
            Analytics.track(
                "hot_search_click",
                mapOf("keyword" to hint, "source" to "home_search_entry"),
            )
        }
        // Stored even when blank, and before openSearch runs.
        searchEntryHint.value = hint
        viewModel.openSearch()
    }
}
