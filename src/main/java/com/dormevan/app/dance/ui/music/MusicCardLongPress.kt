/*
 * Long-press handler for a music card that plays the long-press haptic and then calls
 * onShowActions; the press offset is unused.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicCardLongPress(
    private val haptics: HapticFeedback,
    private val onShowActions: () -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onShowActions()
    }
}
