/*
 * Draws one curated section per lazy-list index. It takes the SectionInfo from the item list and
 * passes on the shared click handlers and playlist rail handlers. It also decides striping and
 * spacing from the index.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dormevan.app.dance.model.kt.SectionInfo
import com.dormevan.app.dance.model.kt.VideoInfo

private class CuratedContentSectionItem(
    private val items: List<Any?>,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoLongClick: (VideoInfo) -> Unit,
    private val playlistRail: PlaylistRailHandlers,
    private val listSections: List<Any?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index] as SectionInfo
        // Odd indices are banded and even ones are not: 0 plain, 1 banded, 2 plain.
        val alternate = index % 2 == 1
        CuratedSection(
            section = s,
            onVideoClick = onVideoClick,
            onVideoLongClick = onVideoLongClick,
            banded = alternate,
            playlistRail = playlistRail,
        )
        // The gap is skipped after the last entry of listSections. With three sections, lastIndex
        // is 2, so indices 0 and 1 get a gap and 2 does not. An empty list gives lastIndex -1, so
        // no gap is drawn.
        if (index < listSections.lastIndex) {
            Spacer(modifier = Modifier.height(SectionVerticalGap))
        }
    }
}
