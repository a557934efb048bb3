/*
 * Nullable-Long callback that ignores every value it is given.
 */
package com.dormevan.app.dance.ui.music

private object MusicSeekBarNoOp : (Long?) -> Unit {
  override fun invoke(p1: Long?) {}
}
