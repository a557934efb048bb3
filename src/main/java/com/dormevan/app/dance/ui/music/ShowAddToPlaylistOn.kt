/*
 * Sets the shared showAddToPlaylist flag to true each time it is invoked.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState

private class ShowAddToPlaylistOn(
  private val showAddToPlaylist: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showAddToPlaylist.value = true
  }
}
