/*
 * Captures an error message, a retry callback and colors. Invoking it with a lazy item scope calls
 * DetailErrorContent on that scope with those three values.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.theme.DanceColors

private class DetailErrorStateItem(
    private val message: String,
    private val onRetry: () -> Unit,
    private val colors: DanceColors
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        item.DetailErrorContent(message, onRetry, colors)
    }
}
