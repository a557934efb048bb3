package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * 将业务级 span provider 绑定到 list item 上。
 */
fun itemSpanAt(
    items: List<Any?>,
    span: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
): LazyGridItemSpanScope.(index: Int) -> GridItemSpan =
    { index ->
        span(items[index])
    }
