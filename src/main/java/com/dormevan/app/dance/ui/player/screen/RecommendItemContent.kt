/*
 * Renders one row of recommendation cards per index. Each entry of items is a group of videos,
 * laid out left to right in a full-width padded Row. Each card's click passes its own video to
 * onRecommendationClick.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.VideoItem

internal fun RecommendItemContent(
    items: List<List<VideoItem>>,
    onRecommendationClick: (VideoItem) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val sectionVideos = items[index]
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        // Cards keep group order, and an empty group gives an empty padded row. Unlike the
        // playlist rows, the click actions are not remembered, so each recomposition creates new
        // ones.
        sectionVideos.forEach { video ->
            RecommendCard(
                video,
                RecommendClickAction(onRecommendationClick, video),
            )
            // A spacer follows every card, including the last, so the row ends with 12dp of
            // trailing space.
            Spacer(Modifier.width(12.dp))
        }
    }
}

/** 推荐卡片的点击：把该视频交给 [onClick]。 */
internal fun RecommendClickAction(onClick: (VideoItem) -> Unit, video: VideoItem): () -> Unit = { onClick(video) }
