package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.geometry.Offset

/**
 * Ignores the Offset argument; every call only resets auto-hide.
 */
private class ResetAutoHideAction(
    private val viewModel: PlayerViewModel,
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        viewModel.resetAutoHide()
    }
}
