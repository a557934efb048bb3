package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private object HistoryItemKey : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * Every call yields a span over the whole line of the scope.
     */
    override fun invoke(it: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(it.maxLineSpan)
    }
}
