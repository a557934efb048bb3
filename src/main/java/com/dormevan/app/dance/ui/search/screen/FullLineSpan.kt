package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Spans the whole line of the LazyGridItemSpanScope receiver.
 */
val fullLineSpan: LazyGridItemSpanScope.() -> GridItemSpan =
    { GridItemSpan(maxLineSpan) }
