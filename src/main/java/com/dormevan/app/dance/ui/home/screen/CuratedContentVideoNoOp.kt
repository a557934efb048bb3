/*
 * Click handler for a video that ignores the video it gets.
 */
package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.VideoInfo

private class CuratedContentVideoNoOp : (VideoInfo) -> Unit {
    override fun invoke(v: VideoInfo) {
        // no-op
    }
}
