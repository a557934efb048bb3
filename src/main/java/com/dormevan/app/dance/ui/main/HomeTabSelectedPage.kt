package com.dormevan.app.dance.ui.main

import androidx.compose.foundation.pager.PagerState

/**
 * Exposes the selected page as a function, so each call reads the current value.
 */
internal class HomeTabSelectedPage(private val pagerState: PagerState) : () -> Int {
    // Reads the pager's page index from its backing state.
    override fun invoke(): Int = pagerState.currentPage
}
