/*
 * Returns a lambda that reads the pager's current page on each call.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.foundation.pager.PagerState

private fun ShuffleFeedPageIndex(pagerState: PagerState): () -> Int = {
    pagerState.currentPage
}
