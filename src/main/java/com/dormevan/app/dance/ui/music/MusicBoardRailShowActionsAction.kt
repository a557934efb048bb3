/*
 * Action bound to one video that passes it to onShowActions when invoked.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.VideoInfo

internal class MusicBoardRailShowActionsAction(
    private val onShowActions: (VideoInfo) -> Unit,
    private val video: VideoInfo
) : () -> Unit {
    override fun invoke() = onShowActions(video)
}
