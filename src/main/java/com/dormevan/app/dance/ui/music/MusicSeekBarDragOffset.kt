/*
 * Starts a drag from a pointer offset: geometry maps the x coordinate to a fraction, which is
 * stored in dragFraction and previewed through previewAt with durationMs and onScrub, and then a
 * haptic tick follows.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class MusicSeekBarDragOffset(
  private val geometry: MusicSeekGeometry,
  private val haptics: HapticFeedback,
  private val dragFraction: MutableState<Float?>,
  private val durationMs: Long,
  private val onScrub: (Long?) -> Unit,
) : (Offset) -> Unit {
  override fun invoke(pos: Offset) {
    val f = geometry.fractionAt(pos.x)
    dragFraction.value = f
    previewAt(durationMs, onScrub, f)
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
  }
}
