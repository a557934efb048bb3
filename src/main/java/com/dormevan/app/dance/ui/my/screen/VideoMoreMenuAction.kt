/*
 * Pairs a video with onVideoMoreClick, so calling it with no arguments invokes that callback with
 * the stored video.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.VideoInfo

private class VideoMoreMenuAction(
    private val onVideoMoreClick: (VideoInfo) -> Unit,
    private val video: VideoInfo
) : () -> Unit {
    override fun invoke() {
        onVideoMoreClick(video)
    }
}
