/*
 * Adapts MusicViewModel.setPlayMode into a function taking a PlayMode, forwarding the chosen mode
 * unchanged to the view model.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.compose.component.PlayMode
import com.dormevan.app.dance.ui.music.MusicViewModel

internal class SetPlayModeRef(private val receiver: MusicViewModel) : (PlayMode) -> Unit {
    override operator fun invoke(playMode: PlayMode) = receiver.setPlayMode(playMode)
}
