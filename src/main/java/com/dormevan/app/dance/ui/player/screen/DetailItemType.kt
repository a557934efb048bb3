/*
 * Gives every detail row a null content type, so all rows share one reuse type.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.VideoItem

internal class DetailItemType(
    private val items: List<VideoItem>,
) : (Int) -> Any? {
    // 默认的 contentType：取出该项后返回 null。
    override fun invoke(index: Int): Any? {
        // The lookup has no result to use; it only throws if the index is outside items.
        items[index]
        return null
    }
}
