/*
 * Adapts MainViewModel.dismissProfileSheet into a no-argument function value for callers.
 */
package com.dormevan.app.dance.ui.main

internal class DismissProfileSheetHandler(private val viewModel: MainViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.dismissProfileSheet()
}
