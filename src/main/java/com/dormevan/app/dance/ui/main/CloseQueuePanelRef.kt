/*
 * Adapts MusicViewModel.closeQueuePanel into a no-argument function value for callers.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

internal class CloseQueuePanelRef(private val receiver: MusicViewModel) : () -> Unit {
    override operator fun invoke() = receiver.closeQueuePanel()
}
