/*
 * Binds one video to a click callback, so invoking it with no arguments passes that video to the
 * callback.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.VideoInfo

private class VideoClickAction(
    private val onVideoClick: (VideoInfo) -> Unit,
    private val video: VideoInfo
) : () -> Unit {
    override fun invoke() {
        onVideoClick(video)
    }
}
