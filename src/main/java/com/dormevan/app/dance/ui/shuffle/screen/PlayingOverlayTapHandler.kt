/*
 * Double-tap handler called with the tap offset: it clears the press point, moves the heart to the
 * tap, then asks the current favorite state to add.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/** Double-tap to favorite the current video with a heart pop. */
internal class PlayingOverlayTapHandler(
    private val pressPoint: androidx.compose.runtime.MutableState<Offset?>,
    private val heartCenter: androidx.compose.runtime.MutableState<Offset>,
    private val currentFavorite: State<ShuffleFavoriteState?>,
    private val heartTick: androidx.compose.runtime.MutableState<Int>,
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {
        pressPoint.value = null
        heartCenter.value = offset
        // Skipped when no favorite state exists; heartTick is bumped only from the callback.
        currentFavorite.value?.addByDoubleTap { heartTick.value++ }
    }
}
