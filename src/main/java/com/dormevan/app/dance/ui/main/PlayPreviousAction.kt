/*
 * Callback bound to a MusicViewModel that forwards each invocation to playPrevious.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

private class PlayPreviousAction(
    private val viewModel: MusicViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.playPrevious()
    }
}
