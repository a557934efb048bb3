/*
 * A zero-argument callback that forwards to the view model's openSectionSearch.
 */
package com.dormevan.app.dance.ui.my.screen

internal class OpenSectionSearchAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.openSectionSearch()
}
