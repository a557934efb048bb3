/*
 * A (DancePlaylist) -> Unit handler holding a PlaylistViewModel and a Context. The view model
 * receives the whole playlist object, while detail navigation gets only its id.
 */
package com.dormevan.app.dance.ui.my.screen

import android.content.Context
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.ui.playlist.screen.PlaylistViewModel

// 打开舞单：先让 PlaylistViewModel 打开该舞单，再跳到舞单详情页。
internal class PlaylistOpenHandler(
    private val playlistViewModel: PlaylistViewModel,
    private val context: Context,
) : (DancePlaylist) -> Unit {
    override fun invoke(playlist: DancePlaylist) {
        playlistViewModel.openPlaylist(playlist)
        context.openPlaylistDetail(playlist.id)
    }
}
