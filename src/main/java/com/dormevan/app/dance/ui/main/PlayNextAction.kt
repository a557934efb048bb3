/*
 * Callback bound to a MusicViewModel that forwards each invocation to playNext.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

private class PlayNextAction(
    private val viewModel: MusicViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.playNext()
    }
}
