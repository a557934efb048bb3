/*
 * PlayMode callback that discards the mode it receives and changes nothing.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.ui.compose.component.PlayMode

private object MusicPlayerScreenPlayModeNoOp : (PlayMode) -> Unit {
  override fun invoke(it: PlayMode) {}
}
