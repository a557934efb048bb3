/*
 * Fills a ComposeView with HomeScreen wrapped in DanceTheme, providing the theme values the home
 * composables read.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.ui.platform.ComposeView
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

fun setupHomeContent(view: ComposeView) {
    view.setContent {
        DanceTheme {
            HomeScreen()
        }
    }
}
