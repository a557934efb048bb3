/*
 * A zero-argument callback that forwards to the view model's confirmLogout.
 */
package com.dormevan.app.dance.ui.my.screen

internal class LogoutConfirmAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.confirmLogout()
}
