/*
 * Maps a grid index to the content type that the supplied function picks for the video at that
 * index.
 */
package com.dormevan.app.dance.ui.creator.screen

import com.dormevan.app.dance.model.kt.VideoInfo

class VideoGridItemContentType(
    private val contentType: (VideoInfo) -> Any?,
    private val items: List<VideoInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
