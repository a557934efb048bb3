package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan as d_2
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as t_2

/** Maps a grid index to the span of the item at that index. */
class MyDetailPaneSpan8(
    private val span: (t_2, Any?) -> d_2,
    private val items: List<*>,
) : (t_2, Int) -> d_2 {
    /**
     * Throws IndexOutOfBoundsException unless index lies within items; scope passes through
     * unchanged.
     */
    override fun invoke(scope: t_2, index: Int): d_2 =
        span.invoke(scope, items[index])
}
