/*
 * Fills a ComposeView with the search screen inside the app theme, sized to the whole view, and
 * passes the back action through unchanged to SearchScreen.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** 在 ComposeView 中显示搜索页。 */
fun setupSearchContent(view: ComposeView, onBack: () -> Unit) {
    view.setContent {
        DanceTheme {
            SearchScreen(
                onBack = onBack,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
