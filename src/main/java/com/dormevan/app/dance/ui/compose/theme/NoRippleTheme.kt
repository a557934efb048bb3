/*
 * Ripple theme with a transparent color and all four alphas set to zero, so ripples under it are
 * drawn invisibly.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val TransparentRippleAlpha = RippleAlpha(0f, 0f, 0f, 0f)

object NoRippleTheme : RippleTheme {

    @Composable
    override fun defaultColor(): Color = Color.Transparent

    @Composable
    override fun rippleAlpha(): RippleAlpha = TransparentRippleAlpha
}
