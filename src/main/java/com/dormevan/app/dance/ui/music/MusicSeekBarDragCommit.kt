package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState
import j1.a_2
import j1.b_2

private class MusicSeekBarDragCommit(
  private val dragFraction: MutableState<Float?>,
  private val haptics: a_2,
  private val onScrub: (Long?) -> Unit,
  private val durationMs: Long,
  private val onSeek: (Long?) -> Unit,
) : () -> Unit {
  override fun invoke() {
    // Null means nothing to commit, so there is no haptic and no seek.
    dragFraction.value?.let { fraction ->
      (haptics as b_2).a(9)
      commit(onScrub, durationMs, onSeek, fraction)
    }
    // Cleared so a repeated call does nothing.
    dragFraction.value = null
  }
}
