package com.dormevan.app.dance.notification

private class LoadMoreReceiptsAction(
    private val viewModel: DeviceAnnouncementViewModel,
) : () -> Unit {
    /**
     * There is no loading check here, so each click calls loadMoreReceipts again.
     */
    override fun invoke() {
        viewModel.loadMoreReceipts()
    }
}
