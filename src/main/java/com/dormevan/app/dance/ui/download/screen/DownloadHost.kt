/*
 * Puts the download screen inside a view-based ComposeView, wrapped in DanceTheme and filling the
 * view, and forwards onBack unchanged.
 */
package com.dormevan.app.dance.ui.download.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 下载页的 Compose 装配入口。
 */
fun setupDownloadContent(view: ComposeView, onBack: () -> Unit) {
    // Calling this again replaces whatever this view was composing before.
    view.setContent {
        DanceTheme {
            DownloadScreen(
                onBack = onBack,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
