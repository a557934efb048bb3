package com.dormevan.app.dance.ui.music

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription

private object FavoriteButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Sets a fixed state description. PlayerTopBarSemantics passes the same text.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) { semantics.stateDescription = "登录后可用" }
}
