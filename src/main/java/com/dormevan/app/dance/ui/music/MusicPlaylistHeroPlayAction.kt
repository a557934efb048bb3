/*
 * Action bound to one playlist that passes it to onPlayPlaylist when invoked.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.PublicPlaylistInfo

internal class MusicPlaylistHeroPlayAction(
    private val onPlayPlaylist: (PublicPlaylistInfo) -> Unit,
    private val playlist: PublicPlaylistInfo
) : () -> Unit {
    override fun invoke() = onPlayPlaylist(playlist)
}
