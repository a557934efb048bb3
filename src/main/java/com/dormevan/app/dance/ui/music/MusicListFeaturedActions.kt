/*
 * Callback object that, when invoked, always passes the same hero video to onShowBoardActions.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.VideoInfo

internal class MusicListFeaturedActions(
    private val onShowBoardActions: (VideoInfo) -> Unit,
    private val heroVideo: VideoInfo,
) : () -> Unit {
    override fun invoke() {
        onShowBoardActions(heroVideo)
    }
}
