package com.dormevan.app.dance.ui.search.screen

import androidx.compose.runtime.Composable
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import androidx.compose.foundation.lazy.grid.LazyGridItemScope as r_2

/**
 * Reads items[index] on each call, so index must lie within items.
 */
fun searchResultItem(
    items: List<VideoInfo>,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
): @Composable r_2.(index: Int) -> Unit {
    return { index ->
        val video = items[index]
        // A null coverUrl becomes an empty string. Both a long press and the more button call
        // onVideoLongClick.
        VideoCard(
            title = video.title,
            coverUrl = video.coverUrl.orEmpty(),
            hotScore = video.hotScore,
            durationMs = video.duration,
            displayTimes = true,
            favoriteCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            difficultyDisplay = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = { onVideoClick(video) },
            onLongClick = { onVideoLongClick(video) },
            onMoreClick = { onVideoLongClick(video) },
            uploaderName = video.creator,
        )
    }
}
