package com.dormevan.app.dance.ui.main

import androidx.compose.foundation.pager.PagerState as i0_2

/**
 * Exposes the selected page as a function, so each call reads the current value.
 */
internal class HomeTabSelectedPage(private val pagerState: i0_2) : () -> Int {
    // Reads the pager's page index from its backing state.
    override fun invoke(): Int = pagerState.currentPage
}
