package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.pager.PagerState

import kotlin.math.abs

internal class MusicPlaylistHeroPageOffset(
    private val pagerState: PagerState,
    private val pageIndex: Int
) : () -> Float {
    // Distance of this page from the current scroll position, in pages.
    override fun invoke(): Float {
        val distance = (pagerState.currentPage - pageIndex).toFloat()
        // currentPage 2, fraction 0.25, pageIndex 3 gives |0.25 + (2 - 3)| = 0.75.
        return abs(pagerState.currentPageOffsetFraction + distance)
    }
}
