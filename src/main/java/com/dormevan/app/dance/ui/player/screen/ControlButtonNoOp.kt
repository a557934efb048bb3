/*
 * Does nothing when invoked, filling a no-argument callback with an empty action.
 */
package com.dormevan.app.dance.ui.player.screen

private object ControlButtonNoOp : () -> Unit {
    override fun invoke() {
    }
}
