package com.dormevan.app.dance.ui.main

import androidx.compose.runtime.State
import com.dormevan.app.dance.ui.music.DanceMusicLinkageResolver
import com.dormevan.app.dance.ui.music.MusicUiState
import com.dormevan.app.dance.ui.music.MusicViewModel

/**
 * Pauses playback if playing, collapses the player, then opens search
 * with the core title extracted from the song title.
 */
internal class OpenSearchFromSongHandler(
    private val musicViewModel: MusicViewModel,
    private val viewModel: MainViewModel,
    private val musicState: State<MusicUiState>,
) : (String) -> Unit {
    override operator fun invoke(songTitle: String) {
        // Pause only when playing, since togglePlayPause would otherwise start playback.
        if (musicState.value.isPlaying) {
            musicViewModel.togglePlayPause()
        }
        musicViewModel.collapsePlayer()
        // Search receives the extracted core title, not the full song title.
        viewModel.openSearch(DanceMusicLinkageResolver.extractCoreSongTitle(songTitle))
    }
}
