/*
 * Builds a content description from a fixed prefix followed by the status text given at
 * construction, so both are announced together.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class SidebarVipCardSemantics(
    private val statusText: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "会员中心，" + statusText
    }
}
