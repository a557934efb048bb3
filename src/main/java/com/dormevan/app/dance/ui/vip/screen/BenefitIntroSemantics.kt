package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

/**
 * Sets the Button role on the receiver and nothing else.
 */
internal val BenefitIntroSemantics: SemanticsPropertyReceiver.() -> Unit = {
    this.role = Role.Button
}
