/*
 * Fills a ComposeView with the Compose player screen inside the app theme, passing the video,
 * playlist, start position, navigation callbacks and view model through unchanged.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import androidx.compose.ui.platform.ComposeView

/** View 壳：`DanceTheme` + Compose `PlayerScreen`。 */
fun setupPlayerContent(
    view: ComposeView,
    viewModel: PlayerViewModel,
    video: VideoItem,
    playlist: ArrayList<VideoItem>?,
    startPosition: Long,
    onBack: () -> Unit,
    onPlayOther: (VideoItem, ArrayList<VideoItem>) -> Unit,
    onRequestLogin: () -> Unit,
) {
    view.setContent {
        DanceTheme {
            // Arguments are passed by position, so reordering PlayerScreen's parameters would give
            // them different values here.
            PlayerScreen(
                video,
                playlist,
                startPosition,
                onBack,
                onPlayOther,
                onRequestLogin,
                viewModel,
            )
        }
    }
}
