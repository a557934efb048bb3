package com.dormevan.app.dance.ui.music

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription

private object PlayerTopBarSemantics : (SemanticsPropertyReceiver) -> Unit {
  /**
   * Sets the same fixed state description as FavoriteButtonSemantics.
   */
  override fun invoke(p1: SemanticsPropertyReceiver) { p1.stateDescription = "登录后可用" }
}
