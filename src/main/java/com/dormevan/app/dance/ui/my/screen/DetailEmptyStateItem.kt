/*
 * Holds the arguments for an empty-state list item. Invoking it with a lazy item scope calls
 * DetailEmptyContent on that scope and passes the stored fields in constructor order.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.theme.DanceColors

private class DetailEmptyStateItem(
    private val copy: MySection.EmptyCopy,
    private val section: MySection,
    private val guestLocked: Boolean,
    private val onActionClick: () -> Unit,
    private val footerHint: String,
    private val colors: DanceColors
) {
    /**
     * Because this is composable, it can only be called from composable code. Every call passes
     * the same values that were captured at construction.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The item scope arrives as this parameter and is the receiver.
        item.DetailEmptyContent(copy, section, guestLocked, onActionClick, footerHint, colors)
    }
}
