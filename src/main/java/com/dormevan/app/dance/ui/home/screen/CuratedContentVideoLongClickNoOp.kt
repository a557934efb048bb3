/*
 * Long-click handler for a video that does nothing with the video it gets.
 */
package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.VideoInfo

private class CuratedContentVideoLongClickNoOp : (VideoInfo) -> Unit {
    override fun invoke(v: VideoInfo) {
        // no-op
    }
}
