/*
 * Grid item composable that passes boards.playlists to MusicPlaylistHeroCarousel and forwards the
 * play and detail callbacks for a chosen playlist unchanged.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.kt.PublicPlaylistInfo

// Grid item of the music list: the public playlist carousel with 8dp bottom spacing.
@Composable
internal fun LazyGridItemScope.MusicListHeroCarousel(
    boards: MusicBoardsUiState,
    onPlayPlaylist: (PublicPlaylistInfo) -> Unit,
    onOpenPlaylistDetail: (PublicPlaylistInfo) -> Unit,
) {
            // Arguments are positional, so their order must match MusicPlaylistHeroCarousel's
            // parameters, including the trailing 20.dp.
            MusicPlaylistHeroCarousel(
                boards.playlists,
                onPlayPlaylist,
                onOpenPlaylistDetail,
                Modifier.padding(bottom = 8.dp),
                20.dp,
            )
}
