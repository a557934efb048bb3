/*
 * Lazy-list key lambda: fetches the item at index and passes both to key.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.VideoInfo

private class MusicBoardRailItemKey(
    private val key: (Int, VideoInfo) -> Any,
    private val items: List<VideoInfo>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
