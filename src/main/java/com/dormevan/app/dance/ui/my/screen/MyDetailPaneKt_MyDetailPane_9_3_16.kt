package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Every call returns a span over the whole line of the scope passed.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_16 : Function1<LazyGridItemSpanScope, GridItemSpan> { public override operator fun invoke(item: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(item.maxLineSpan) }
