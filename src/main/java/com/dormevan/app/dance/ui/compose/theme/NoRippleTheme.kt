package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every ripple state takes its alpha from TransparentRippleAlpha, whatever color defaultColor
 * reports.
 */
object NoRippleTheme : RippleTheme {

    @Composable
    override fun defaultColor(): Color = d1.r_2.f

    @Composable
    override fun rippleAlpha(): RippleAlpha = TransparentRippleAlpha
}
