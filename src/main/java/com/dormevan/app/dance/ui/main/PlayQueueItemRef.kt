/*
 * Adapts MusicViewModel.playQueueItem into a function taking a queue index, forwarded unchanged.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

internal class PlayQueueItemRef(private val receiver: MusicViewModel) : (Int) -> Unit {
    override operator fun invoke(index: Int) = receiver.playQueueItem(index)
}
