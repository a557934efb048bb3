package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.runtime.Composable

object DanceTheme {

    /**
     * Reads the nearest provided LocalDanceColors, so it is only callable during composition.
     */
    val colors: DanceColors
        @Composable
        get() = LocalDanceColors.current

    val dimens: DanceDimens
        @Composable
        get() = LocalDanceDimens.current
}
