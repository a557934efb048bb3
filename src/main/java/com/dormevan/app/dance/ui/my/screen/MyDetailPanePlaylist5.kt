package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.a_2
import androidx.compose.foundation.layout.d_2
import b0.f_2
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.playlist.component.PlaylistCoverArt
import l0.n_2
import app.list.r_2
import y1.g_2

class MyDetailPanePlaylist5(
    private val items: List<*>,
    private val onPlaylistClick: (Any?) -> Unit,
) : (r_2, Int, n_2, Int) -> Unit {
    override fun invoke(scope: r_2, index: Int, composer: n_2, changed: Int) {
        // Every entry in items must be a DancePlaylist, or this cast throws ClassCastException.
        val playlist = items[index] as DancePlaylist
        // The ratio 1.7777778 is 16/9, so a cover 320 wide is 180 tall.
        PlaylistCoverArt(
            playlist = playlist,
            // Full-width 16:9 cover that opens the playlist when clicked
            modifier = androidx.compose.foundation.a_2.l(
                a_2.f(d_2.e(x0.n_2.b, 1.0f), 1.7777778f),
                false,
                null,
                g_2(0),
                MyDetailPanePlaylistClick(onPlaylistClick, playlist),
                3,
            ),
            shape = f_2.a(DanceTheme.dimens.cardCorner),
            showActions = true,
        )
    }
}
