package com.dormevan.app.dance.ui.music

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import y1.t_2

private object PlayerTopBarSemantics : (SemanticsPropertyReceiver) -> Unit {
  /**
   * Passes the same fixed label as FavoriteButtonSemantics to t_2.j.
   */
  override fun invoke(p1: SemanticsPropertyReceiver) { t_2.j(p1, "登录后可用") }
}
