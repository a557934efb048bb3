/*
 * Renders one video cell of a lazy grid. invoke takes the item at the given index in items, casts
 * it to VideoInfo and passes its fields to VideoCard. A click goes to onVideoClick, while both the
 * more click and the long press go to onVideoMoreClick. VideoRowPlaceholder draws a single video
 * by wrapping it in a one-item list and drawing index 0.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard

class MyDetailPaneVideo25(
    private val items: List<*>,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoMoreClick: (VideoInfo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the item is not a VideoInfo, so only video indices may reach this
        // cell.
        val video = items[index] as VideoInfo
        // A missing coverUrl is passed on as an empty string, and each click handler captures this
        // video.
        VideoCard(
            title = video.title,
            creator = video.creator,
            coverUrl = video.coverUrl ?: "",
            hotScore = video.hotScore,
            durationSec = video.duration,
            modifier = Modifier.fillMaxWidth(1.0f),
            favoriteCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            difficulty = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = MyDetailPaneKt_MyDetailPane_9_3_23_1(onVideoClick, video),
            onMoreClick = MyDetailPaneKt_MyDetailPane_9_3_23_2(onVideoMoreClick, video),
            onLongClick = MyDetailPaneKt_MyDetailPane_9_3_23_3(onVideoMoreClick, video),
        )
    }
}

/** One video cell of the My grid: the single-item form of [MyDetailPaneVideo25]. */
@Composable
internal fun LazyGridItemScope.VideoRowPlaceholder(video: VideoInfo, onClick: (VideoInfo) -> Unit, onMore: (VideoInfo) -> Unit) =
    MyDetailPaneVideo25(listOf(video), onClick, onMore)(this, 0)
