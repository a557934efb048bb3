/*
 * Callback that forwards whichever PrimaryTab it receives to MainViewModel.selectPrimaryTab.
 */
package com.dormevan.app.dance.ui.main

private class SelectPrimaryTabFunction(
    private val viewModel: MainViewModel,
) : (PrimaryTab) -> Unit {
    override fun invoke(tab: PrimaryTab) = viewModel.selectPrimaryTab(tab)
}
