package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.d_2
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import app.list.r_2
import x0.n_2

/**
 * 播放记录视频项内容。
 */
internal class PlayRecordItemContent(
    private val items: List<PlayRecordInfo>,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoMoreClick: (VideoInfo) -> Unit
) {

    /**
     * Expects index < items.size; items[index] throws IndexOutOfBoundsException otherwise.
     */
    @Composable
    operator fun invoke(scope: r_2, index: Int) {
        val item = items[index].videoItem
        // moreClick and menuClick both call onVideoMoreClick, so either control triggers the same
        // action. A null coverUrl is passed as an empty string.
        VideoCard(
            title = item.title,
            coverUrl = item.coverUrl ?: "",
            likeCount = item.hotScore,
            duration = item.duration,
            favoriteCount = item.favoriteCount,
            playLimited = item.playLimited,
            contentType = item.contentType,
            displayDifficulty = item.displayDifficulty,
            difficulty = item.difficultyLevel,
            click = { onVideoClick(item) },
            moreClick = { onVideoMoreClick(item) },
            menuClick = { onVideoMoreClick(item) },
            creator = item.creator,
            modifier = d_2.e(n_2.b, 1f)
        )
    }
}
