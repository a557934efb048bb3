package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class MusicListHeroCarousel(
    private val boards: MusicBoardsUiState,
    private val onPlayPlaylist: (PlaylistItem) -> Unit,
    private val onOpenPlaylistDetail: (PlaylistItem) -> Unit,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyGridItemScope, composer: Composer, changed: Int) {
        // When the change mask shows nothing new and skipping is allowed, the group is skipped;
        // otherwise the carousel shows boards.playlists with 8dp bottom spacing.
        if (changed and 0x51 == 16 && composer.skipping) composer.skipToGroupEnd() else
            MusicPlaylistHeroCarousel(
                boards.playlists,
                onPlayPlaylist,
                onOpenPlaylistDetail,
                Modifier.padding(bottom = 8.dp),
                20.dp,
                composer,
                27656,
                0,
            )
    }
}
