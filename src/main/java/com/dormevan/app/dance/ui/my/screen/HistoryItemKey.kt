package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan as ItemKey
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as ListItemsScope

private object HistoryItemKey : (ListItemsScope) -> ItemKey {
    /**
     * Every call yields a span over the whole line of the scope.
     */
    override fun invoke(it: ListItemsScope): ItemKey {
        return ItemKey(it.maxLineSpan)
    }
}
