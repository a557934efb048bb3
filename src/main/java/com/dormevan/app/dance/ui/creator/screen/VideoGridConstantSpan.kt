package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan as d_2
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as t_2

/**
 * Ignores the item, so every entry spans the whole line.
 */
private object VideoGridConstantSpan : (t_2) -> d_2 {
    override fun invoke(item: t_2) = d_2(item.maxLineSpan)
}
