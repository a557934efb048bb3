package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion

/**
 * Holds no state; marks the toast as a polite live region.
 */
internal object ToastSemanticsBlock : (SemanticsPropertyReceiver) -> Unit {
    // 提示条的 semantics 块。
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.liveRegion = LiveRegionMode.Polite
    }
}
