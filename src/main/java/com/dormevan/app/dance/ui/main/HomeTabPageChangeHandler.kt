/*
 * Forwards a changed page index to MainViewModel.selectTab from a suspending call.
 */
package com.dormevan.app.dance.ui.main

internal class HomeTabPageChangeHandler(private val viewModel: MainViewModel) {
    suspend operator fun invoke(index: Int) {
        viewModel.selectTab(index)
    }
}
