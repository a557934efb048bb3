/*
 * Maps a row index to a key by giving key that index and the row's whole video group.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.VideoItem

internal class RecommendItemKey(
    private val key: (Int, List<VideoItem>) -> Any,
    private val items: List<List<VideoItem>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
