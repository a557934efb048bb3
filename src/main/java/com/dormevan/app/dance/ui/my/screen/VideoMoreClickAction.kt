/*
 * Holds a video and a more-click callback, so each no-argument call hands that same video to the
 * callback.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.VideoInfo

private class VideoMoreClickAction(
    private val onVideoMoreClick: (VideoInfo) -> Unit,
    private val video: VideoInfo
) : () -> Unit {
    override fun invoke() {
        onVideoMoreClick(video)
    }
}
