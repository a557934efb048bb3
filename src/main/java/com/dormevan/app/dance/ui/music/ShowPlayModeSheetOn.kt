/*
 * Sets showPlayModeSheet to true; repeated calls leave it true.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState

private class ShowPlayModeSheetOn(private val showPlayModeSheet: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    showPlayModeSheet.value = true
  }
}
