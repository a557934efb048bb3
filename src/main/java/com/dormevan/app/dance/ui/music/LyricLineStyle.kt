/*
 * Pairs a font size with an alpha value for a lyric line.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.unit.TextUnit

data class LyricLineStyle(
    val fontSize: TextUnit,
    val alpha: Float
)
