/*
 * Maps a row index to a string key, e.g. 3 to playlist_row_3.
 */
package com.dormevan.app.dance.ui.playlist.screen

/** 列表行的 key。 */
internal object PlaylistRowKey : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return "playlist_row_$index"
    }
}
