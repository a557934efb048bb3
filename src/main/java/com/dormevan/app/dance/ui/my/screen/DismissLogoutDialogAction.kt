/*
 * A zero-argument callback that asks the view model to dismiss the logout dialog.
 */
package com.dormevan.app.dance.ui.my.screen

internal class DismissLogoutDialogAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissLogoutDialog()
}
