/*
 * Composes one page of an endlessly paging playlist hero carousel: it maps the pager page onto a
 * playlist, builds remembered callbacks for that playlist and shows a PlaylistHeroCard. The card
 * gets a function that reads the pager's scroll state whenever it is called, not a fixed distance.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dormevan.app.dance.model.kt.PublicPlaylistInfo

private class MusicPlaylistHeroPage(
    private val playlists: List<PublicPlaylistInfo>,
    private val pagerState: PagerState,
    private val onOpenPlaylistDetail: (PublicPlaylistInfo) -> Unit,
    private val onPlayPlaylist: (PublicPlaylistInfo) -> Unit
) {
    @Composable
    fun PagerScope.Page(page: Int) {
        // Wraps the endless pager's page onto the playlist list.
        val realIndex = (page % playlists.size + playlists.size) % playlists.size
        // The double modulo keeps the index in range for negative pages: with 3 playlists, page -1
        // gives (-1 + 3) % 3 = 2 and page 7 gives 1; an empty list would divide by zero.
        val playlist = playlists[realIndex]
        // Keyed on pagerState and page, so the offset reader is rebuilt only when this page slot
        // changes.
        val pageOffset = remember(pagerState, page) {
            MusicPlaylistHeroPageOffset(
                pagerState = pagerState,
                pageIndex = page
            )
        }
        val onDetail = remember(onOpenPlaylistDetail, playlist) {
            MusicPlaylistHeroDetailAction(
                onOpenPlaylistDetail = onOpenPlaylistDetail,
                playlist = playlist
            )
        }
        val onPlay = remember(onPlayPlaylist, playlist) {
            MusicPlaylistHeroPlayAction(
                onPlayPlaylist = onPlayPlaylist,
                playlist = playlist
            )
        }
        PlaylistHeroCard(
            playlist = playlist,
            distanceFromCenter = pageOffset,
            onOpen = onDetail,
            onPlay = onPlay
        )
    }
}
