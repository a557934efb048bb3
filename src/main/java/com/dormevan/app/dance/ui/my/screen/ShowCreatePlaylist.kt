/*
 * Sets the shared creation flag to true, and nothing here resets it to false.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.MutableState

// 进入新建舞单状态。
internal class ShowCreatePlaylist(
    private val creatingPlaylistState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creatingPlaylistState.value = true
    }
}
