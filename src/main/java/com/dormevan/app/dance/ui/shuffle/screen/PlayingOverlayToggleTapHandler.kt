package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/** Single tap clears the press point and runs the current toggle action. */
internal class PlayingOverlayToggleTapHandler(
    private val pressPoint: androidx.compose.runtime.MutableState<Offset?>,
    private val currentToggle: State<() -> Unit>,
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {
        pressPoint.value = null
        // The toggle is read at tap time, so whichever lambda the state holds then is the one run.
        currentToggle.value.invoke()
    }
}
