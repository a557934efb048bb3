package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// The single item takes a whole row of the grid.
private object FullLineItemSpan9 : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * maxLineSpan instead of a fixed count makes this fill any column count.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
