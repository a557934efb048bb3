/*
 * Mounts the Recent screen in the given ComposeView, wrapped in DanceTheme and filling the width,
 * and passes onBack through to it.
 */
package com.dormevan.app.dance.ui.recent.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** Hosts the Recent screen as Compose content. */
fun setupRecentContent(view: ComposeView, onBack: () -> Unit) {
    view.setContent {
        DanceTheme {
            RecentScreen(onBack = onBack, modifier = Modifier.fillMaxWidth())
        }
    }
}
