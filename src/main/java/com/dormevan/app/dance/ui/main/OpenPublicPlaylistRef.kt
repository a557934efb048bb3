/*
 * Adapts MainViewModel.openPublicPlaylist into a two-string function value, arguments kept in
 * order.
 */
package com.dormevan.app.dance.ui.main

internal class OpenPublicPlaylistRef(private val receiver: MainViewModel) : (String, String) -> Unit {
    override operator fun invoke(p1: String, p2: String) = receiver.openPublicPlaylist(p1, p2)
}
