/*
 * Click action bound to one rail position: calls onPick with the full video list and the stored
 * index.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.VideoInfo

internal class MusicBoardRailPickAction(
    private val onPick: (List<VideoInfo>, Int) -> Unit,
    private val videos: List<VideoInfo>,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onPick(videos, index)
}
