package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.role

/**
 * Sets the Button role on the receiver and nothing else.
 */
internal val BenefitIntroSemantics: v_2.() -> Unit = {
    this.role = Role.Button
}
