/*
 * Cancels a seek-bar drag by clearing the stored fraction, then sending onScrub a null preview.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState

private class MusicSeekBarDragCancel(
  private val onScrub: (Long?) -> Unit,
  private val dragFraction: MutableState<Float?>,
) : () -> Unit {
  override fun invoke() {
    dragFraction.value = null
    onScrub(null)
  }
}
