/*
 * Sets showPlayModeSheet to false; calling it again leaves it false.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState

private class ShowPlayModeSheetOff(private val showPlayModeSheet: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    showPlayModeSheet.value = false
  }
}
