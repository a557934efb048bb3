/*
 * Holds the cover URL, decode size, soft-focus sampling and motion timings for the music-page
 * atmosphere; a null cover switches it off.
 */
package com.dormevan.app.dance.ui.music

/**
 * Music-page atmosphere rendering recipe.
 */
data class MusicAtmosphereSpec(
    val coverUrl: String?,
    val decodeWidthPx: Int,
    val decodeHeightPx: Int,
    val softFocusSampleDivisor: Int,
    val softFocusPasses: Int,
    val motionDurationMillis: Int,
    val secondaryMotionDurationMillis: Int,
    val breathDurationMillis: Int,
) {
    /**
     * Only the cover URL decides this, so a spec with a URL but zero sizes still counts as
     * enabled.
     */
    val enabled: Boolean get() = coverUrl != null

    companion object {
        /**
         * Its null cover makes enabled false; the sample divisor is 1 while every other number is
         * zero.
         */
        val Disabled = MusicAtmosphereSpec(
            coverUrl = null,
            decodeWidthPx = 0,
            decodeHeightPx = 0,
            softFocusSampleDivisor = 1,
            softFocusPasses = 0,
            motionDurationMillis = 0,
            secondaryMotionDurationMillis = 0,
            breathDurationMillis = 0,
        )
    }
}
