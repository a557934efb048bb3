package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.d_2
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import l0.n_2
import app.list.r_2

class MyDetailPaneVideo25(
    private val items: List<*>,
    private val onVideoClick: (Any?) -> Unit,
    private val onVideoMoreClick: (Any?) -> Unit,
) : (r_2, Int, n_2, Int) -> Unit {
    override fun invoke(scope: r_2, index: Int, composer: n_2, changed: Int) {
        // Every entry in items must be a VideoInfo, or this cast throws ClassCastException.
        val video = items[index] as VideoInfo
        // A null cover URL becomes an empty string. Both the more click and the long press go to
        // onVideoMoreClick.
        VideoCard(
            title = video.title,
            creator = video.creator,
            coverUrl = video.coverUrl ?: "",
            hotScore = video.hotScore,
            duration = video.duration,
            modifier = d_2.e(x0.n_2.b, 1.0f),
            playCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            difficultyText = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = MyDetailPaneVideoClick(onVideoClick, video),
            onMoreClick = MyDetailPaneVideoMoreClick(onVideoMoreClick, video),
            onMoreLongClick = MyDetailPaneVideoMoreLongClick(onVideoMoreClick, video),
        )
    }
}
