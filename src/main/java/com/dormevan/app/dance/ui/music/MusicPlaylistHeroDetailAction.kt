/*
 * Action bound to one playlist that calls onOpenPlaylistDetail with it when invoked.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.PublicPlaylistInfo

internal class MusicPlaylistHeroDetailAction(
    private val onOpenPlaylistDetail: (PublicPlaylistInfo) -> Unit,
    private val playlist: PublicPlaylistInfo
) : () -> Unit {
    override fun invoke() = onOpenPlaylistDetail(playlist)
}
