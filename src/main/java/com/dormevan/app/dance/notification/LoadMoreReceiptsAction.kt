package com.dormevan.app.dance.notification

internal class LoadMoreReceiptsAction(
    private val viewModel: DeviceAnnouncementViewModel,
) : () -> Unit {
    /**
     * There is no loading check here, so each click calls loadMoreReceipts again.
     */
    override fun invoke() {
        viewModel.loadMoreReceipts()
    }
}
