/*
 * Callback that accepts an Int, ignores it, and returns immediately.
 */
package com.dormevan.app.dance.ui.music

private object MusicPlayerScreenIntNoOp5 : (Int) -> Unit {
  override fun invoke(p: Int) {}
}
