/*
 * No-argument callback that always selects PrimaryTab.HOME on the MainViewModel.
 */
package com.dormevan.app.dance.ui.main

private class SelectHomeTabAction(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.selectPrimaryTab(PrimaryTab.HOME)
}
