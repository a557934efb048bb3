/*
 * Sets a fixed content description on the semantics receiver, so screen readers announce that
 * label for the sidebar identity entry.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object SidebarIdentitySemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "个人资料，点开看看我的资料"
    }
}
