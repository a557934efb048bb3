package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Marks the card as pressed while the press gesture is in progress.
private class MusicCardPressSuspend(
    private val pressed: MutableState<Boolean>,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        pressed.value = true
        // The finally resets the flag even if the gesture is cancelled, so the card never stays
        // stuck pressed.
        try {
            scope.tryAwaitRelease()
        } finally {
            pressed.value = false
        }
    }
}
