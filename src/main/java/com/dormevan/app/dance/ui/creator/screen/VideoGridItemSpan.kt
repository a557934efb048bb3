package com.dormevan.app.dance.ui.creator.screen

import com.dormevan.app.dance.model.kt.VideoInfo
import androidx.compose.foundation.lazy.grid.GridItemSpan as d_2
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as t_2

class VideoGridItemSpan(
    private val span: (t_2, VideoInfo) -> d_2,
    private val items: List<VideoInfo>,
) : (t_2, Int) -> d_2 {
    /**
     * Looks up the video at index before calling span, so index must be valid.
     */
    override fun invoke(item: t_2, index: Int): d_2 = span(item, items[index])
}
