package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.geometry.Offset as c

/**
 * Accepts the offset and ignores it, so a call has no effect.
 */
private object LoginDialogCardOffsetCallback : (c) -> Unit {
    override fun invoke(offset: c) {
        /* no-op */
    }
}
