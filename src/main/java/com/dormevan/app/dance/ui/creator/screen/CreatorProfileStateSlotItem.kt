/*
 * Wraps a composable so that a single lazy-list item fills the list's viewport with that content
 * centred inside it.
 */
package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class CreatorProfileStateSlotItem(private val content: @Composable () -> Unit) {

    @Composable
    fun LazyItemScope.invoke() {
        // fillParentMaxSize measures against the parent list's size, not the item's own content,
        // so the box covers the whole visible area.
        Box(
            modifier = Modifier.fillParentMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}
