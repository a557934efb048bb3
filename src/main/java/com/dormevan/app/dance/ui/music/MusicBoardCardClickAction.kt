/*
 * Tap handler for a music board card: plays a text-handle-move haptic tick, then runs onClick; the
 * tap offset is ignored.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicBoardCardClickAction(
    private val haptics: HapticFeedback,
    private val onClick: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        onClick()
    }
}
