/*
 * A single shared instance; passing it where a () -> Unit is required changes nothing.
 */
package com.dormevan.app.dance.ui.player.screen

internal object PlaylistEmptyAction : () -> Unit {
    // 空动作。
    override fun invoke() = Unit
}
