package com.dormevan.app.dance.ui.player.screen

import c1.c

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
