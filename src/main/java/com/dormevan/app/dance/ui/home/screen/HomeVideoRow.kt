/*
 * Renders a horizontally scrolling row of video cards sized so that three fit across the screen.
 * Each VideoInfo becomes one VideoCard, and taps go to the caller's callbacks. A long-click
 * handler is attached only when onVideoLongClick is given.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard

/**
 * 首页横向视频行
 *
 * 卡片宽度按屏幕宽度计算，一屏展示 3 张卡片；items 以视频 id 作为 key。
 */
@Composable
fun HomeVideoRow(
    videos: List<VideoInfo>,
    onVideoClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
    onVideoLongClick: ((VideoInfo) -> Unit)? = null
) {
    // The width is read from the current configuration in dp. For example, a 360dp screen gives
    // (360 - 40 - 24) / 3 = 98.67dp per card.
    val screenWidth = LocalConfiguration.current.screenWidthDp.toFloat()
    // 横向两侧各 20dp + 3 张卡片之间 2 个 12dp 空隙，平分屏幕宽度，始终展示 3 列
    val cardWidth = (screenWidth - 20f * 2 - 2 * 12f) / 3f

    // The 20dp content padding and the 12dp spacing must match the numbers in the width formula,
    // or three cards will no longer fit exactly.
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Video ids must be unique within the list, because LazyRow rejects duplicate keys. A null
        // coverUrl is passed to the card as an empty string.
        items(
            items = videos,
            key = { it.id }
        ) { video ->
            VideoCard(
                title = video.title,
                coverUrl = video.coverUrl ?: "",
                hotScore = video.hotScore,
                durationSec = video.duration,
                modifier = Modifier.width(cardWidth.dp),
                favoriteCount = video.favoriteCount,
                playLimited = video.playLimited,
                contentType = video.contentType,
                difficulty = video.displayDifficulty,
                difficultyLevel = video.difficultyLevel,
                onClick = { onVideoClick(video) },
                onLongClick = onVideoLongClick?.let { handler -> { handler(video) } },
                creator = video.creator
            )
        }
    }
}
