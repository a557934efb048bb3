package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.LazyListScope

private class MusicListContent : (LazyListScope) -> Unit {
    /**
     * The content comes from the shared musicEmptyStateItem lambda, not from captured state.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(content = musicEmptyStateItem)
    }
}
