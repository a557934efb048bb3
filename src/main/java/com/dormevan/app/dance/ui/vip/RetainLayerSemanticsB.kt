/*
 * Also marks its node only as a button, with no content description or other semantics property.
 */
package com.dormevan.app.dance.ui.vip

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

private object RetainLayerSemanticsB : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
    }
}
