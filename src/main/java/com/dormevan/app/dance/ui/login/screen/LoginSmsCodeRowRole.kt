/*
 * A private singleton semantics block that gives the node it is applied to the Button
 * accessibility role.
 */
package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

/**
 * Sets the Button role, as LoginSmsPanelRole does.
 */
private object LoginSmsCodeRowRole : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Accessibility services then report this node as a button.
        receiver.role = Role.Button
    }
}
