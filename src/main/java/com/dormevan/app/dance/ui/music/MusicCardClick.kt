/*
 * Tap handler for a music card that plays a light haptic tick and then calls onClick; the tap
 * offset is never read.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicCardClick(
    private val haptics: HapticFeedback,
    private val onClick: () -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        onClick()
    }
}
