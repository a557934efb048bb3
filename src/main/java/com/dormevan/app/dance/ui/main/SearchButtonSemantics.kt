/*
 * Semantics block for the search button. It sets a fixed content description for accessibility
 * services and gives the node the Button role so it is announced as a button.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

private object SearchButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "搜索"
        semantics.role = Role.Button
    }
}
