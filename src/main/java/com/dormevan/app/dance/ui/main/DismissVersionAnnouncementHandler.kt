/*
 * Adapts MainViewModel.dismissVersionAnnouncement into a no-argument function, forwarding each
 * call.
 */
package com.dormevan.app.dance.ui.main

internal class DismissVersionAnnouncementHandler(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override operator fun invoke() = viewModel.dismissVersionAnnouncement()
}
