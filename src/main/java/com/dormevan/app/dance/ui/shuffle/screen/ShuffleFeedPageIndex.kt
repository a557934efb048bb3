package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.foundation.pager.PagerState as i0_2

/**
 * The index is read on each call, not captured at creation.
 */
private fun ShuffleFeedPageIndex(pagerState: i0_2): () -> Int = {
    pagerState.currentPage
}
