/*
 * Reacts to a chosen play mode: it forwards the mode to onPickPlayMode, hides the sheet by setting
 * showPlayModeSheet false, gives a haptic tick, and shows a short toast built from a fixed prefix
 * plus the mode's headline.
 */
package com.dormevan.app.dance.ui.music

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.ui.compose.component.PlayMode
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class PlayModePicked(
  private val onPickPlayMode: (PlayMode) -> Unit,
  private val haptics: HapticFeedback,
  private val context: Context,
  private val showPlayModeSheet: MutableState<Boolean>,
) : (PlayMode) -> Unit {
  override fun invoke(picked: PlayMode) {
    onPickPlayMode.invoke(picked)
    showPlayModeSheet.value = false
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    android.widget.Toast.makeText(
      context,
      "已设为：" + picked.headline(),
      android.widget.Toast.LENGTH_SHORT,
    ).show()
  }
}
