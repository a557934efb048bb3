/*
 * Zero-argument callback whose invoke returns at once with no effect.
 */
package com.dormevan.app.dance.ui.music

private object MusicPlayerScreenNoOp1 : () -> Unit {
  override fun invoke() {}
}
