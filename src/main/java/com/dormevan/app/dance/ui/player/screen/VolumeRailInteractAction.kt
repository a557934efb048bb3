package com.dormevan.app.dance.ui.player.screen

import c1.c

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
