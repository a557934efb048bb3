/*
 * Maps a row index to a list key by giving key that index and its item.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.VideoItem

internal class PlaylistItemKey(
    private val key: (Int, VideoItem) -> Any,
    private val items: List<VideoItem>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
