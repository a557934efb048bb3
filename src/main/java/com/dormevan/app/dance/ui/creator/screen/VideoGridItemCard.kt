/*
 * Renders one video grid cell by looking up the VideoInfo at the given index and passing its
 * fields to VideoCard. Taps go to onVideoClick, while both a long press and the more button go to
 * onVideoLongClick. The grid must be built from this same items list so that each index exists.
 */
package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.runtime.Composable
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

class VideoGridItemCard(
    private val items: List<VideoInfo>,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoLongClick: (VideoInfo) -> Unit,
) {

    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        // Throws IndexOutOfBoundsException if the grid asks for an index at or beyond items.size.
        val videoInfo = items[index]
        VideoCard(
            title = videoInfo.title,
            creator = videoInfo.creator,
            coverUrl = videoInfo.coverUrl.orEmpty(),
            hotScore = videoInfo.hotScore,
            durationSec = videoInfo.duration,
            largeMeta = true,
            favoriteCount = videoInfo.favoriteCount,
            playLimited = videoInfo.playLimited,
            contentType = videoInfo.contentType,
            difficulty = videoInfo.displayDifficulty,
            difficultyLevel = videoInfo.difficultyLevel,
            onClick = { onVideoClick(videoInfo) },
            onLongClick = { onVideoLongClick(videoInfo) },
            onMoreClick = { onVideoLongClick(videoInfo) },
        )
    }
}
