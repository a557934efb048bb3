/*
 * Span callback for the music list grid that always returns a span of 3, ignoring the scope's line
 * span.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class MusicListSpan3 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(3)
    }
}
