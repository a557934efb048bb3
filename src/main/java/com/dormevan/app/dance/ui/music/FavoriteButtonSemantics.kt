package com.dormevan.app.dance.ui.music

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import y1.t_2

private object FavoriteButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Hands a fixed label to t_2.j. PlayerTopBarSemantics passes the same text.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) { t_2.j(semantics, "登录后可用") }
}
