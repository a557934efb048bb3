/*
 * Long-press handler for a music board card: plays long-press haptic feedback, then calls
 * onShowActions; the press position is not used.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicBoardCardLongPressAction(
    private val haptics: HapticFeedback,
    private val onShowActions: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onShowActions()
    }
}
