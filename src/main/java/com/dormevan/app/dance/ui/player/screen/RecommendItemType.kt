/*
 * Every recommendation row reports a null content type; the lookup only throws on an out-of-range
 * index.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.VideoItem

internal class RecommendItemType(
    private val items: List<List<VideoItem>>,
) : (Int) -> Any? {
    // 默认的 contentType：取出该项后返回 null。
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
