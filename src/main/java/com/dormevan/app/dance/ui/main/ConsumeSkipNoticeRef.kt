/*
 * Adapts MusicViewModel.consumeSkipNotice into a no-argument function value, forwarding each call.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

internal class ConsumeSkipNoticeRef(private val receiver: MusicViewModel) : () -> Unit {
    override operator fun invoke() = receiver.consumeSkipNotice()
}
