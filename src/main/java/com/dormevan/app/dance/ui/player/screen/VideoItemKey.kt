package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.VideoItem

/**
 * The index is ignored, so the key stays with the item when it moves in the list.
 */
internal object VideoItemKey : (Int, VideoItem) -> Any {
    // 列表项的 key：优先用 id，没有 id 时退回 hashCode。
    override fun invoke(index: Int, item: VideoItem): Any = item.id ?: item.hashCode().toString()
}
