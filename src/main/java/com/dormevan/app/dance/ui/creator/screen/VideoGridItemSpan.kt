/*
 * Turns a per-video span function into the grid's index-based span callback by reading the video
 * at each index.
 */
package com.dormevan.app.dance.ui.creator.screen

import com.dormevan.app.dance.model.kt.VideoInfo
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class VideoGridItemSpan(
    private val span: (LazyGridItemSpanScope, VideoInfo) -> GridItemSpan,
    private val items: List<VideoInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed on unchanged, so span can read values such as maxLineSpan.
     */
    override fun invoke(item: LazyGridItemSpanScope, index: Int): GridItemSpan = span(item, items[index])
}
