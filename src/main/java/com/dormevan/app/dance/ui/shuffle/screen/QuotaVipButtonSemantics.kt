package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

/** Gives the quota/VIP button the button role for accessibility. */
private val QuotaVipButtonSemantics: SemanticsPropertyReceiver.() -> Unit = {
    role = Role.Button
}
