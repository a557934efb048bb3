package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.LazyListScope

private class MusicListContent : (LazyListScope) -> Unit {
    /**
     * The content comes from the shared ComposableSingletons lambda, not from captured state.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        LazyListScope.b(lazyColumn, null, `ComposableSingletons$MusicScreenKt`.`lambda-1`, 3)
    }
}
