/*
 * Adapts MusicViewModel.consumeFavoriteToast into a no-argument function value, forwarding each
 * call unchanged.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.music.MusicViewModel

internal class ConsumeFavoriteToastRef(private val receiver: MusicViewModel) : () -> Unit {
    override operator fun invoke() = receiver.consumeFavoriteToast()
}
