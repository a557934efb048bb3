/*
 * Handles a single press at a pointer offset by giving a haptic tick, then converting the x
 * coordinate to a fraction through geometry and handing it straight to commit with onScrub,
 * durationMs and onSeek.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicSeekBarScrubOffset(
  private val haptics: HapticFeedback,
  private val geometry: MusicSeekGeometry,
  private val onScrub: (Long?) -> Unit,
  private val durationMs: Long,
  private val onSeek: (Long?) -> Unit,
) : (Offset) -> Unit {
  /**
   * A tap commits at once and leaves any drag fraction untouched.
   */
  override fun invoke(pos: Offset) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    commit(onScrub, durationMs, onSeek, geometry.fractionAt(pos.x))
  }
}
