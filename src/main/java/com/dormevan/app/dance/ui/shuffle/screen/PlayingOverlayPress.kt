package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/**
 * Shows the press point while the finger is down; clears it again if the press is cancelled.
 */
private suspend fun PlayingOverlayPress(
    press: PressGestureScope,
    offset: Offset,
    pressPoint: androidx.compose.runtime.MutableState<Offset?>,
) {
    pressPoint.value = offset
    // tryAwaitRelease returns false on cancel; a released press keeps the point for the tap
    // handlers to clear.
    val released = press.tryAwaitRelease()
    if (!released) pressPoint.value = null
}
