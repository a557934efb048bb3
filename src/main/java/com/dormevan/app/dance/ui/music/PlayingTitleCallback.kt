/*
 * Binds one track to a String callback; invoking it passes that track's title.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.MusicResourceInfo

private class PlayingTitleCallback(
  private val cb: (String) -> Unit,
  private val playing: MusicResourceInfo,
) : () -> Unit {
  override fun invoke() {
    cb.invoke(playing.title)
  }
}
