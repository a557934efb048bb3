package com.dormevan.app.dance.ui.music

import androidx.compose.ui.geometry.Offset
import j1.a_2
import j1.b_2

private class MusicSeekBarScrubOffset(
  private val haptics: a_2,
  private val geometry: MusicSeekGeometry,
  private val onScrub: (Long?) -> Unit,
  private val durationMs: Long,
  private val onSeek: (Long?) -> Unit,
) : (Offset) -> Unit {
  /**
   * A tap commits at once and leaves any drag fraction untouched. The cast throws unless haptics
   * is a b_2.
   */
  override fun invoke(pos: Offset) {
    (haptics as b_2).a(9)
    commit(onScrub, durationMs, onSeek, geometry.fractionAt(pos.x))
  }
}
