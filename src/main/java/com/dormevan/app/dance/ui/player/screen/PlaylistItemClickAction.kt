/*
 * Binds one fixed index to onItemClick; for example, index 3 calls onItemClick(3).
 */
package com.dormevan.app.dance.ui.player.screen

internal class PlaylistItemClickAction(
    private val onItemClick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onItemClick(index)
}
