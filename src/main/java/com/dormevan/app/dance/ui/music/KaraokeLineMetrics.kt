/*
 * Holds a line's character offset range with its top, bottom, left and right bounds.
 */
package com.dormevan.app.dance.ui.music

internal data class KaraokeLineMetrics(
    val startOffset: Int,
    val endOffset: Int,
    val top: Float,
    val bottom: Float,
    val left: Float,
    val right: Float
)
