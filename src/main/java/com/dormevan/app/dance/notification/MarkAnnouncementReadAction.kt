/*
 * Click handler that marks this one announcement read through the view model, using its id.
 */
package com.dormevan.app.dance.notification

internal class MarkAnnouncementReadAction(
    private val viewModel: DeviceAnnouncementViewModel,
    private val item: DeviceAnnouncement,
) : () -> Unit {
    override fun invoke() {
        viewModel.markRead(item.id)
    }
}
