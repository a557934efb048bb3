/*
 * Grid item composable that draws one ranking board as a rail, with header art looked up by the
 * board's id and both callbacks passed through unchanged.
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
internal fun LazyGridItemScope.MusicListBoardRail(
    data: RankingBoardData,
    onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
    onShowBoardActions: (VideoInfo) -> Unit,
) {
            // The id is null when data.board is null, and musicBoardHeaderArt receives that null
            // as is; the let only names the result.
            musicBoardHeaderArt(data.board?.id).let { art ->
                MusicBoardRail(
                    data,
                    onPickBoardItem,
                    onShowBoardActions,
                    Modifier.padding(bottom = 8.dp),
                    art,
                )
            }
}
