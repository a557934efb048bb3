/*
 * Builds the content lambda for each detail playlist row. The row whose index equals currentIndex
 * is marked current, and each row's click calls onItemClick with that row's index.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dormevan.app.dance.model.VideoItem

/**
 * The index must lie within items. Because the click action is remembered by onItemClick and
 * index, DetailPlaylistItem gets the same action object across recompositions.
 */
internal fun DetailItemContent(
    items: List<VideoItem>,
    currentIndex: Int,
    onItemClick: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val playlistItem = items[index]
    val isCurrent = index == currentIndex
    val actionCurrent =
        remember(onItemClick, index) { PlaylistItemClickAction(onItemClick, index) }
    DetailPlaylistItem(
        index,
        playlistItem,
        isCurrent,
        actionCurrent,
    )
}
