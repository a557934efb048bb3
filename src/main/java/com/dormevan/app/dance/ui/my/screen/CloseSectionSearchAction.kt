/*
 * A zero-argument callback that forwards to the view model's closeSectionSearch.
 */
package com.dormevan.app.dance.ui.my.screen

internal class CloseSectionSearchAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeSectionSearch()
}
