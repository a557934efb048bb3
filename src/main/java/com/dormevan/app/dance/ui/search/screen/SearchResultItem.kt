/*
 * Builds grid item content for search results: given an index, it looks up that video in items and
 * renders it as a VideoCard with meta pills shown. A click goes to onVideoClick, while a long
 * click and the more button both go to onVideoLongClick.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.runtime.Composable
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

fun searchResultItem(
    items: List<VideoInfo>,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
): @Composable LazyGridItemScope.(index: Int) -> Unit {
    return { index ->
        val video = items[index]
        // A null coverUrl is passed as an empty string; every other field passes through
        // unchanged.
        VideoCard(
            title = video.title,
            coverUrl = video.coverUrl.orEmpty(),
            hotScore = video.hotScore,
            durationSec = video.duration,
            showMetaPills = true,
            favoriteCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            difficulty = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = { onVideoClick(video) },
            onLongClick = { onVideoLongClick(video) },
            onMoreClick = { onVideoLongClick(video) },
            creator = video.creator,
        )
    }
}
