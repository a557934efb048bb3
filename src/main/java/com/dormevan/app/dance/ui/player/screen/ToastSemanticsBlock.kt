package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import y1.t_2

/**
 * Holds no state and passes the receiver straight to t_2.f.
 */
internal object ToastSemanticsBlock : (SemanticsPropertyReceiver) -> Unit {
    // 提示条的 semantics 块。
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        t_2.f(receiver)
    }
}
