/*
 * Converts between playback fractions and x positions on a seek track inset by half the thumb at
 * each end; with width 200 and thumb 20, fraction 0.5 centers at 10 + 180 × 0.5 = 100.
 */
package com.dormevan.app.dance.ui.music

internal data class MusicSeekGeometry
internal constructor(
    val trackWidthPx: Float,
    val thumbSizePx: Float,
) {
    val thumbRadiusPx: Float
        get() = thumbSizePx / 2f

    val usableWidthPx: Float
        get() = (trackWidthPx - thumbSizePx).coerceAtLeast(0f)

    fun playedStartPx(): Float = thumbRadiusPx

    fun thumbCenterPx(fraction: Float): Float = thumbRadiusPx + usableWidthPx * fraction.coerceIn(
        0f,
        1f,
    )

    fun playedEndPx(fraction: Float): Float = thumbCenterPx(fraction)

    // A track no wider than the thumb maps every x to 0.
    fun fractionAt(xPx: Float): Float = if (usableWidthPx <= 0f) {
        0f
    } else {
        ((xPx - thumbRadiusPx) / usableWidthPx).coerceIn(0f, 1f)
    }
}
