package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.VideoInfo

private class MusicListFeaturedHero(
    private val heroVideo: VideoInfo,
    private val heatText: String,
    private val eyebrowText: String,
    private val featuredBoard: RankingBoardData,
    private val onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
    private val onShowBoardActions: (VideoInfo) -> Unit,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyGridItemScope, composer: Composer, changed: Int) {
        // The duration text is empty unless the duration is positive, the subtitle falls back to
        // the style when there is no creator, and a null cover URL becomes empty. A tap picks the
        // featured board from index 0; the actions target the hero video.
        if (changed and 0x51 == 16 && composer.skipping) composer.skipToGroupEnd() else
            MusicHeroSpotlight(
                heroVideo.title,
                heroVideo.coverUrl.orEmpty(),
                if (heroVideo.duration > 0) heroVideo.formatDuration() else "",
                heroVideo.creator?.name ?: heroVideo.style,
                heatText,
                null,
                eyebrowText,
                MusicListFeaturedPick(featuredBoard, onPickBoardItem),
                MusicListFeaturedActions(onShowBoardActions, heroVideo),
                Modifier.padding(bottom = 8.dp),
                composer,
                805306368,
                32,
            )
    }
}
