package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.lazy.LazyListState

private class CuratedScreenScrollPercent(
    private val listState: LazyListState,
) : () -> Int {
    override fun invoke(): Int {
        val info = listState.layoutInfo
        val total = info.totalItemsCount
        // Empty list reports 0 and avoids dividing by zero.
        if (total <= 0) return 0
        // Share of the list reached by the last visible item, in percent
        val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        // E.g. last visible index 9 of 40 items: 10 * 100 / 40 = 25.
        return (last + 1) * 100 / total
    }
}
