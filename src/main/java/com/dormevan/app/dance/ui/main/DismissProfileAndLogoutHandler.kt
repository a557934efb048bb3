/*
 * Closes the profile sheet first, then passes the logout request to MyViewModel, always in that
 * order.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.my.screen.MyViewModel

internal class DismissProfileAndLogoutHandler(
    private val viewModel: MainViewModel,
    private val myViewModel: MyViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.dismissProfileSheet()
        myViewModel.onLogoutClick()
    }
}
