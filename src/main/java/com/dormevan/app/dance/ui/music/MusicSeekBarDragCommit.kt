/*
 * Ends a seek-bar drag: if a fraction is stored, it gives a haptic tick and passes that fraction
 * to commit along with onScrub, durationMs and onSeek.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicSeekBarDragCommit(
  private val dragFraction: MutableState<Float?>,
  private val haptics: HapticFeedback,
  private val onScrub: (Long?) -> Unit,
  private val durationMs: Long,
  private val onSeek: (Long?) -> Unit,
) : () -> Unit {
  override fun invoke() {
    dragFraction.value?.let { fraction ->
      haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
      commit(onScrub, durationMs, onSeek, fraction)
    }
    // Cleared even when no fraction was stored, so the next drag starts with none.
    dragFraction.value = null
  }
}
