/*
 * A private singleton (Offset) -> Unit callback that ignores any offset passed to it.
 */
package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.geometry.Offset

private object LoginDialogCardOffsetCallback : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        /* no-op */
    }
}
