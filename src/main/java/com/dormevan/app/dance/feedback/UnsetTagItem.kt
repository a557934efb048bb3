/*
 * Renders the fixed-label chip for "no tag". It is selected whenever selectedTagId is null, so it
 * is the default choice.
 */
package com.dormevan.app.dance.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class UnsetTagItem(
    private val state: FeedbackUiState,
    private val viewModel: FeedbackViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Clicking it passes null to selectTag instead of a tag id, and it is disabled during
        // submission.
        TagChip(
            name = "不确定",
            selected = state.selectedTagId == null,
            enabled = !state.submitting,
            onClick = ClearTagSelection(viewModel),
        )
    }
}
