/*
 * Turns a per-video key function into an index-based one by reading the video at each index from
 * items.
 */
package com.dormevan.app.dance.ui.creator.screen

import com.dormevan.app.dance.model.kt.VideoInfo

class VideoGridItemKey(
    private val key: (VideoInfo) -> Any,
    private val items: List<VideoInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
