package com.dormevan.app.dance.ui.music

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.ui.compose.component.PlayMode
import j1.a_2
import j1.b_2

private class PlayModePicked(
  private val onPickPlayMode: (PlayMode) -> Unit,
  private val haptics: a_2,
  private val context: Context,
  private val showPlayModeSheet: MutableState<Boolean>,
) : (PlayMode) -> Unit {
  /**
   * Reports the pick and closes the sheet before any feedback.
   */
  override fun invoke(picked: PlayMode) {
    onPickPlayMode.invoke(picked)
    // The cast below throws unless haptics is a b_2.
    showPlayModeSheet.value = false
    (haptics as b_2).a(9)
    // Toast.makeText needs a thread with a Looper.
    android.widget.Toast.makeText(
      context,
      "已设为：" + picked.headline(),
      android.widget.Toast.LENGTH_SHORT,
    ).show()
  }
}
