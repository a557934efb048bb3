/*
 * Sets the shared showAddToPlaylist flag to false each time it is invoked.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState

private class ShowAddToPlaylistOff(
  private val showAddToPlaylist: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showAddToPlaylist.value = false
  }
}
