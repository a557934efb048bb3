package com.dormevan.app.dance.ui.vip

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.role

/**
 * Identical to RetainLayerSemanticsA, but a separate object.
 */
private object RetainLayerSemanticsB : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        semantics.role = Role.Button
    }
}
