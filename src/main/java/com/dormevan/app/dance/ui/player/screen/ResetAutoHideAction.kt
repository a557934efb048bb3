package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.geometry.Offset as c

/**
 * Ignores the c argument; every call only resets auto-hide.
 */
private class ResetAutoHideAction(
    private val viewModel: PlayerViewModel,
) : (c) -> Unit {
    override fun invoke(position: c) {
        viewModel.resetAutoHide()
    }
}
