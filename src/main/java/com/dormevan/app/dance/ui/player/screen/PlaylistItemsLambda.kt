/*
 * Renders one playlist row per index, flagging the row at currentIndex and turning the shared
 * index callback into a per-row click handler.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dormevan.app.dance.model.VideoItem

// 播放列表页 LazyList 条目内容：标记当前项，点击时按索引回调
class PlaylistItemsLambda(
    private val items: List<VideoItem>,
    private val currentIndex: Int,
    private val onItemClick: (Int) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isCurrent = index == currentIndex
        // Keyed on callback and index so recomposition reuses the same click lambda until either
        // changes.
        val onClick = remember(onItemClick, index) {
            { onItemClick(index) }
        }
        PlaylistItem(index, item, isCurrent, onClick)
    }
}
