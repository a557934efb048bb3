/*
 * Callback bound to a MusicViewModel that forwards each invocation to collapsePlayer.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

private class CollapsePlayerAction(
    private val viewModel: MusicViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.collapsePlayer()
    }
}
