package com.dormevan.app.dance.ui.vip

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.role

/**
 * Body identical to RetainLayerSemanticsB and RevealButtonSemantics; edits here do not reach them.
 */
private object RetainLayerSemanticsA : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        semantics.role = Role.Button
    }
}
