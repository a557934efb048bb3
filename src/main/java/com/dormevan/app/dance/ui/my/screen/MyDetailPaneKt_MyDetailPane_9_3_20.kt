package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan as ItemKey
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as LazyItemSpanScope

/**
 * Every call returns a span over the whole line of the scope passed.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_20 : Function1<LazyItemSpanScope, ItemKey> { public override operator fun invoke(item: LazyItemSpanScope): ItemKey = ItemKey(item.maxLineSpan) }
