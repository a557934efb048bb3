package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan as d_2
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as t_2

/**
 * Spans the whole line of the t_2 receiver.
 */
val fullLineSpan: t_2.() -> d_2 =
    { d_2(maxLineSpan) }
