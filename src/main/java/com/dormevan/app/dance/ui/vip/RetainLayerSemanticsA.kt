/*
 * A semantics block that marks a node as a button for accessibility services and sets no content
 * description.
 */
package com.dormevan.app.dance.ui.vip

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

private object RetainLayerSemanticsA : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
    }
}
