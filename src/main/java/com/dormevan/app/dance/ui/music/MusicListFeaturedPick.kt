/*
 * Play action for the featured board: it passes the board's videos, minus entries without a video,
 * to onPickBoardItem with start index 0.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.VideoInfo

internal class MusicListFeaturedPick(
    private val featuredBoard: RankingBoardData,
    private val onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A null items list becomes empty, so the callback still runs with an empty list.
        val items = (featuredBoard.items ?: emptyList())
        onPickBoardItem(items.mapNotNull { it.video }, 0)
    }
}
