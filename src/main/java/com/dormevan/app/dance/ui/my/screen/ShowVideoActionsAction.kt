/*
 * A callback that shows the actions sheet for a video. Its completion callback ignores both
 * arguments and only refreshes the view model.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoActionsState

internal class ShowVideoActionsAction(private val videoActions: VideoActionsState, private val viewModel: MyViewModel) : (VideoInfo) -> Unit {
    override fun invoke(video: VideoInfo) {
        videoActions.show(
            video,
            { _, _ -> viewModel.refresh() },
        )
    }
}
