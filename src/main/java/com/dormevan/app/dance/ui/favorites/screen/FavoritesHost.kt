/*
 * Installs the favorites UI into the given ComposeView, wrapping a full-size FavoritesScreen in
 * DanceTheme and handing it the onBack callback unchanged.
 */
package com.dormevan.app.dance.ui.favorites.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

fun setupFavoritesContent(
    view: ComposeView,
    onBack: () -> Unit,
) {
    view.setContent {
        DanceTheme {
            FavoritesScreen(
                onBack,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
