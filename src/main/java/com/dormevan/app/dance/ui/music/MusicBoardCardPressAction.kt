/*
 * Press handler that sets pressed to true while the pointer is down and back to false on release;
 * the finally block also resets it when the gesture coroutine is cancelled.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class MusicBoardCardPressAction(
    private val pressed: MutableState<Boolean>
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend operator fun invoke(
        scope: PressGestureScope,
        offset: Offset
    ) {
        pressed.value = true
        try {
            scope.tryAwaitRelease()
        } finally {
            pressed.value = false
        }
    }
}
