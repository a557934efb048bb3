/*
 * Callback bound to a MusicViewModel that passes the given position value unchanged to seekTo.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

private class SeekToFunction(
    private val viewModel: MusicViewModel,
) : (Long) -> Unit {
    override fun invoke(positionMs: Long) {
        viewModel.seekTo(positionMs)
    }
}
