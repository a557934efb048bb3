/*
 * Adapts MusicViewModel.retryCurrent into a no-argument function value, forwarding each call.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

internal class RetryCurrentRef(private val receiver: MusicViewModel) : () -> Unit {
    override operator fun invoke() = receiver.retryCurrent()
}
