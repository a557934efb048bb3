/*
 * Supplies the app theme to composables. DanceTheme() picks the dark or light palette, fresh
 * dimens and the current font scale, and publishes them through composition locals. It then wraps
 * the content in MaterialTheme with DanceTypography. The DanceTheme object reads those locals
 * back, so its getters reflect the theme only inside that content.
 */
package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.dormevan.app.dance.ThemeHelper

/**
 * A change to the provided palette recomposes everything below it; with no provider the dark
 * palette is used.
 */
val LocalDanceColors = staticCompositionLocalOf { DarkDanceColors }

val LocalDanceDimens = staticCompositionLocalOf { DanceDimens() }

/**
 * App theme: the dark or light palette (by default the one ThemeHelper has stored), the dimens,
 * DanceTypography, and the font scale chosen in FontSizeManager applied to text sizes.
 */
@Composable
fun DanceTheme(
    darkTheme: Boolean = !ThemeHelper.isLightTheme(LocalContext.current),
    content: @Composable () -> Unit,
) {
    val scale by FontSizeManager.currentScale.collectAsState()
    val density = LocalDensity.current
    CompositionLocalProvider(
        LocalDanceColors provides if (darkTheme) DarkDanceColors else LightDanceColors,
        LocalDanceDimens provides DanceDimens(),
        LocalFontSizeScale provides scale,
        LocalDensity provides Density(density.density, density.fontScale * scale.scaleFactor),
    ) {
        MaterialTheme(typography = DanceTypography, content = content)
    }
}

object DanceTheme {

    val colors: DanceColors
        @Composable
        get() = LocalDanceColors.current

    val dimens: DanceDimens
        @Composable
        get() = LocalDanceDimens.current

    val typography: Typography
        @Composable
        get() = MaterialTheme.typography
}
