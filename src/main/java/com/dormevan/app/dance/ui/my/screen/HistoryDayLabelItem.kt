package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.Composable
import list.ListItemScope

/**
 * Renders only day.label; the item scope receiver goes unused.
 */
private class HistoryDayLabelItem(
    private val day: HistoryDaySection
) : @Composable ListItemScope.() -> Unit {
    @Composable
    override fun invoke(item: ListItemScope) {
        HistoryDayLabel(day.label)
    }
}
