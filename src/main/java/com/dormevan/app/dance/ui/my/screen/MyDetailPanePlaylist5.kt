/*
 * Renders one playlist cell of a lazy grid. invoke takes the item at the given index in items,
 * casts it to DancePlaylist and draws its cover art. The cover is a clickable button that passes
 * that playlist to onPlaylistClick. PlaylistRowPlaceholder uses the same path by wrapping one
 * playlist in a one-item list and drawing index 0.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.playlist.component.PlaylistCoverArt

class MyDetailPanePlaylist5(
    private val items: List<*>,
    private val onPlaylistClick: (DancePlaylist) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the item is not a DancePlaylist, so only playlist indices may reach
        // this cell.
        val playlist = items[index] as DancePlaylist
        // The corner radius comes from the theme's cardCorner dimension, so playlist covers share
        // the card rounding.
        PlaylistCoverArt(
            playlist = playlist,
            // Full-width 16:9 cover that opens the playlist when clicked
            modifier = Modifier.fillMaxWidth(1.0f).aspectRatio(1.7777778f).clickable(
                role = Role.Button,
                onClick = MyDetailPaneKt_MyDetailPane_9_3_4_1(onPlaylistClick, playlist),
            ),
            shape = RoundedCornerShape(DanceTheme.dimens.cardCorner),
            showOverlay = true,
        )
    }
}

/** One playlist cell of the My grid: the single-item form of [MyDetailPanePlaylist5]. */
@Composable
internal fun LazyGridItemScope.PlaylistRowPlaceholder(playlist: DancePlaylist, onClick: (DancePlaylist) -> Unit) =
    MyDetailPanePlaylist5(listOf(playlist), onClick)(this, 0)
