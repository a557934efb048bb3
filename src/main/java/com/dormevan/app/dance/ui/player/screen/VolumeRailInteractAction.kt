package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.geometry.Offset

/**
 * Adapts onInteract to a (Offset) -> Unit callback and discards the Offset value.
 */
private class VolumeRailInteractAction(
    private val onInteract: () -> Unit,
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        onInteract()
    }
}
