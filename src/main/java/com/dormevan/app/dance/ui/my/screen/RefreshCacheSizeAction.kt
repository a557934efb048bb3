/*
 * A zero-argument callback that asks the view model to recompute the cache size.
 */
package com.dormevan.app.dance.ui.my.screen

internal class RefreshCacheSizeAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshCacheSize()
}
