package com.dormevan.app.dance.notification

private class LoadMoreAnnouncementsAction(
    private val viewModel: DeviceAnnouncementViewModel,
) : () -> Unit {
    /**
     * There is no loading check here, so each click calls loadMore again.
     */
    override fun invoke() {
        viewModel.loadMore()
    }
}
