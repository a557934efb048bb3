package com.dormevan.app.dance.ui.my.screen

/**
 * Closes the logout dialog only; no logout is triggered here.
 */
private class DismissLogoutDialogAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissLogoutDialog()
}
