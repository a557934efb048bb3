/*
 * Builds rail keys as board id, underscore, video id, e.g. board 3 and video 42 give "3_42"; index
 * is ignored.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.VideoInfo

private class MusicBoardRailKeyFactory(
    private val board: RankingBoard
) : (Int, VideoInfo) -> Any {
    override fun invoke(index: Int, video: VideoInfo) =
        "${board.id}_${video.id}"
}
