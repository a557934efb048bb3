/*
 * Renders one play-record entry of a lazy grid as a full-width VideoCard. The record list and both
 * click handlers are fixed when the object is built. The grid then calls invoke with an item
 * index, which picks the record, takes its videoItem and passes that VideoInfo to the handlers.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import androidx.compose.ui.Modifier

/**
 * 播放记录视频项内容。
 */
internal class PlayRecordItemContent(
    private val items: List<PlayRecordInfo>,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoMoreClick: (VideoInfo) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items, or items[index] throws IndexOutOfBoundsException, so the
        // grid's item count has to match items.size.
        val item = items[index].videoItem
        // onMoreClick and onLongClick both call onVideoMoreClick, so either control triggers the same
        // action. A null coverUrl is passed as an empty string.
        VideoCard(
            title = item.title,
            coverUrl = item.coverUrl ?: "",
            hotScore = item.hotScore,
            durationSec = item.duration,
            favoriteCount = item.favoriteCount,
            playLimited = item.playLimited,
            contentType = item.contentType,
            difficulty = item.displayDifficulty,
            difficultyLevel = item.difficultyLevel,
            onClick = { onVideoClick(item) },
            onMoreClick = { onVideoMoreClick(item) },
            onLongClick = { onVideoMoreClick(item) },
            creator = item.creator,
            modifier = Modifier.fillMaxWidth(1f)
        )
    }
}
