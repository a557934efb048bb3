package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.geometry.Offset as c

/**
 * Adapts onInteract to a (c) -> Unit callback and discards the c value.
 */
private class VolumeRailInteractAction(
    private val onInteract: () -> Unit,
) : (c) -> Unit {
    override fun invoke(position: c) {
        onInteract()
    }
}
