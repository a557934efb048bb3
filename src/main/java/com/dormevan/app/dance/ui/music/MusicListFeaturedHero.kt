/*
 * Grid item composable that maps the featured hero video onto MusicHeroSpotlight. Play starts the
 * featured board from its first playable item through MusicListFeaturedPick, and the actions
 * callback opens board actions for the hero video through MusicListFeaturedActions.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.VideoInfo

@Composable
internal fun LazyGridItemScope.MusicListFeaturedHero(
    heroVideo: VideoInfo,
    heatText: String?,
    eyebrowText: String,
    featuredBoard: RankingBoardData,
    onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
    onShowBoardActions: (VideoInfo) -> Unit,
) {
            // A duration of zero or less shows an empty string instead of a formatted time, and a
            // missing creator falls back to the video's style.
            MusicHeroSpotlight(
                heroVideo.title,
                heroVideo.coverUrl.orEmpty(),
                if (heroVideo.duration > 0) heroVideo.formatDuration() else "",
                heroVideo.creator?.name ?: heroVideo.style,
                heatText,
                eyebrow = eyebrowText,
                onPlay = MusicListFeaturedPick(featuredBoard, onPickBoardItem),
                onShowActions = MusicListFeaturedActions(onShowBoardActions, heroVideo),
                modifier = Modifier.padding(bottom = 8.dp),
            )
}
