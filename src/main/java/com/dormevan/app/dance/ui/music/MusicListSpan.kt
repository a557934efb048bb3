/*
 * Adapts a per-item span function to the grid's scope-and-index form, passing the scope through
 * unchanged and resolving the index against the fixed item list.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dormevan.app.dance.model.kt.MusicResourceInfo

internal class MusicListSpan(
    private val span: (LazyGridItemSpanScope, MusicResourceInfo) -> GridItemSpan,
    private val items: List<MusicResourceInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span.invoke(
        scope,
        items[index],
    )
}
