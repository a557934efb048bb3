/*
 * Draws one video card of a horizontal rail, as a composable function of lazy item scope and
 * index; each call renders the video at that index at a fixed width.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.model.kt.SectionInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Renders a single video item inside a horizontal rail row.
 */
internal class RailRowItemContent(
    private val items: List<VideoInfo>,
    private val section: SectionInfo,
    private val cardWidth: Float,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoLongClick: (VideoInfo) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside items, else the lookup throws.
        val video = items[index]
        // cardWidth is read as dp, so 160f gives a card 160 dp wide.
        VideoCell(
            sectionKey = section.key,
            video = video,
            modifier = Modifier.width(cardWidth.dp),
            onVideoClick = onVideoClick,
            onVideoLongClick = onVideoLongClick,
        )
    }
}
