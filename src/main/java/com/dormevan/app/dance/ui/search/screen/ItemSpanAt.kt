package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan as d_2
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as t_2

/**
 * 将业务级 span provider 绑定到 list item 上。
 */
fun itemSpanAt(
    items: List<Any?>,
    span: t_2.(item: Any?) -> d_2,
): t_2.(index: Int) -> d_2 =
    { index ->
        span(items[index])
    }
