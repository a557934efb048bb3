/*
 * Wraps the home screen in the app theme through two chained lambdas.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * Lets the home screen fill all available space.
 */
internal val HomeHostContent: @Composable () -> Unit = {
    HomeScreen(modifier = Modifier.fillMaxSize(1f))
}

/**
 * Passes HomeHostContent as the theme's content so the screen renders inside DanceTheme.
 */
internal val HomeHostThemedContent: @Composable () -> Unit = {
    DanceTheme(content = HomeHostContent)
}
