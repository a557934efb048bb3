package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

/** Updates the drag fraction from the pointer position and previews the scrub position. */
private class MusicSeekBarDragChange(
  private val geometry: MusicSeekGeometry,
  private val dragFraction: MutableState<Float?>,
  private val durationMs: Long,
  private val onScrub: (Long?) -> Unit,
) : (PointerInputChange, Float) -> Unit {
  override fun invoke(change: PointerInputChange, dragAmount: Float) {
    // Uses the absolute pointer position and ignores dragAmount, so deltas are never summed.
    val f = geometry.fractionAt(change.position.x)
    dragFraction.value = f
    previewAt(durationMs, onScrub, f)
  }
}
