/*
 * Click handler that forwards to the view model's markAllRead.
 */
package com.dormevan.app.dance.notification

private class MarkAllReadAction(
    private val viewModel: DeviceAnnouncementViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.markAllRead()
}
