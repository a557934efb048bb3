/*
 * Invoking it inside a lazy grid item draws HistoryDayLabel with the stored day's label text.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

private class HistoryDayLabelItem(
    private val day: HistoryDaySection
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        HistoryDayLabel(day.label)
    }
}
