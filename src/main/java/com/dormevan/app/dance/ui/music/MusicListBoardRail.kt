package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.VideoInfo

private class MusicListBoardRail(
    private val data: RankingBoardData,
    private val onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
    private val onShowBoardActions: (VideoInfo) -> Unit,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyGridItemScope, composer: Composer, changed: Int) {
        // Header art is looked up by board id, which is null when data has no board. In that case
        // the rail gets whatever musicBoardHeaderArt returns for null.
        if (changed and 0x51 == 16 && composer.skipping) composer.skipToGroupEnd() else
            musicBoardHeaderArt(data.board?.id).let { art ->
                MusicBoardRail(
                    data,
                    onPickBoardItem,
                    onShowBoardActions,
                    Modifier.padding(bottom = 8.dp),
                    art,
                    composer,
                    RankingBoardData.`$stable` or 0xC00,
                    0,
                )
            }
    }
}
