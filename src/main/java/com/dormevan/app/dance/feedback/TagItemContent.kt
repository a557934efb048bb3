/*
 * Renders the tag at a given list index as a chip. The chip reflects the captured state: it is
 * selected when its id matches selectedTagId, and it is disabled while submitting.
 */
package com.dormevan.app.dance.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TagItemContent(
    private val items: List<DanceStyleTag>,
    private val state: FeedbackUiState,
    private val viewModel: FeedbackViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val tag = items[index]
        // Every composition builds a fresh SelectTagAction bound to this tag.
        TagChip(
            name = tag.name,
            selected = state.selectedTagId == tag.id,
            enabled = !state.submitting,
            onClick = SelectTagAction(viewModel, tag),
        )
    }
}
