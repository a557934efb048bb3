package com.dormevan.app.dance.ui.my.screen

/**
 * Asks the view model to recompute the displayed cache size.
 */
private class RefreshCacheSizeAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshCacheSize()
}
