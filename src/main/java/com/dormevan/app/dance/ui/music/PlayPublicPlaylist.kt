package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.playableVideos
import com.dormevan.app.dance.ui.playlist.PublicPlaylistRepository

// Loads the public playlist and plays its playable videos from the start; a failed load is ignored.
internal suspend fun playPublicPlaylist(
    repository: PublicPlaylistRepository,
    id: String,
    musicViewModel: MusicViewModel,
) {
    // A failed load becomes null and is then treated as no videos.
    val detail = repository.getPublicPlaylist(id).getOrNull()
    val videos = detail?.playableVideos().orEmpty()
    // With nothing playable, the view model is never called.
    if (videos.isNotEmpty()) {
        musicViewModel.playFromPlaylist(videos, 0)
    }
}
