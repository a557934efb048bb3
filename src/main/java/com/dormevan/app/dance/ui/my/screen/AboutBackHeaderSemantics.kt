/*
 * Sets a fixed content description on the semantics receiver, so screen readers announce that
 * label for the back header.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object AboutBackHeaderSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "返回设置"
    }
}
