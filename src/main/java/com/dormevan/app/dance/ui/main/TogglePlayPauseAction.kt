/*
 * Callback bound to a MusicViewModel that forwards each invocation to togglePlayPause.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

private class TogglePlayPauseAction(
    private val viewModel: MusicViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePlayPause()
    }
}
