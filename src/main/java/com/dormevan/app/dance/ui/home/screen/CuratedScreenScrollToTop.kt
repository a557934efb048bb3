/*
 * Suspends while the list animates back to its first item.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

private class CuratedScreenScrollToTop(
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(0)
    }
}
