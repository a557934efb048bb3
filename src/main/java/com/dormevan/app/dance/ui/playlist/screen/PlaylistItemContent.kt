/*
 * Builds one list row by reading the item at an index and binding index-specific callbacks, then
 * passes them with the list size and organizing flag to PlaylistItemRow.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.model.kt.VideoInfo

/** 曲目列中每一行的内容。 */
internal class PlaylistItemContent(
    private val playlist: DancePlaylist,
    private val organizing: Boolean,
    private val onPlayFrom: (Int) -> Unit,
    private val onMoveUp: (Int) -> Unit,
    private val onMoveDown: (Int) -> Unit,
    private val onRemove: (VideoInfo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val size = playlist.items.size
        val item = playlist.items[index]
        // Remembered on callback and index, so recomposition reuses one lambda until either
        // changes.
        val onPlay = remember(onPlayFrom, index) { { onPlayFrom(index) } }
        // Not remembered; it reads the list when pressed, so it removes whatever item sits at this
        // index then.
        val onRemovePressed = { onRemove(playlist.items[index]) }
        val onUp = remember(onMoveUp, index) { { onMoveUp(index) } }
        val onDown = remember(index, onMoveDown) { { onMoveDown(index) } }
        PlaylistItemRow(index, size, item, organizing, onPlay, onRemovePressed, onUp, onDown)
    }
}
