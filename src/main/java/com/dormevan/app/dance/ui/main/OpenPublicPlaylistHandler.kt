/*
 * Forwards a playlist id and name to MainViewModel.openPublicPlaylist unchanged.
 */
package com.dormevan.app.dance.ui.main

internal class OpenPublicPlaylistHandler(private val viewModel: MainViewModel) : (String, String) -> Unit {
    override operator fun invoke(id: String, name: String) = viewModel.openPublicPlaylist(id, name)
}
