package com.dormevan.app.dance.ui.main

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

private object SearchButtonSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        // The label is a hard-coded literal, so it does not follow the device locale.
        semantics.contentDescription = "搜索"
        semantics.role = Role.Button
    }
}
