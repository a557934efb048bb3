/*
 * Click handler that asks the view model to load more announcements.
 */
package com.dormevan.app.dance.notification

internal class LoadMoreAnnouncementsAction(
    private val viewModel: DeviceAnnouncementViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMore()
    }
}
