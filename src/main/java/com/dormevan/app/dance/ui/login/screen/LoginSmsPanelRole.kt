package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.role

/**
 * Sets the Button role, as LoginSmsCodeRowRole does.
 */
private object LoginSmsPanelRole : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        receiver.role = Role.Button
    }
}
