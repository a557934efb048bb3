/*
 * Loads playlists from playlistRepo, or an empty list when guestLocked is set, and stores them in
 * the view model's UI state.
 */
package com.dormevan.app.dance.ui.my.screen

import kotlinx.coroutines.flow.update

internal class MyPlaylistsLoader(
    private val guestLocked: Boolean,
    private val viewModel: MyViewModel
) {
    suspend fun load() {
        val playlists = if (!guestLocked) {
            viewModel.playlistRepo.getAll()
        } else {
            emptyList()
        }
        viewModel._uiState.update { it.copy(playlists = playlists) }
    }
}
