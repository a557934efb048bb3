/*
 * Renders one rail entry as a MusicBoardCard, taking the video, its ranking item and both card
 * actions from the same index.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingItem
import com.dormevan.app.dance.model.kt.VideoInfo

private class MusicBoardRailItem(
    private val items: List<VideoInfo>,
    private val board: RankingBoard,
    private val itemsRanking: List<RankingItem>,
    private val onPick: (List<VideoInfo>, Int) -> Unit,
    private val videos: List<VideoInfo>,
    private val onShowActions: (VideoInfo) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val video = items[index]
        // items and itemsRanking are indexed together, so itemsRanking must be at least as long as
        // items or this throws IndexOutOfBoundsException; onPick receives the whole videos list
        // plus this index rather than the single video.
        MusicBoardCard(
            board = board,
            item = itemsRanking[index],
            video = video,
            onClick =
                MusicBoardRailPickAction(
                    onPick = onPick,
                    videos = videos,
                    index = index
                ),
            onShowActions =
                MusicBoardRailShowActionsAction(
                    onShowActions = onShowActions,
                    video = video
                )
        )
    }
}
