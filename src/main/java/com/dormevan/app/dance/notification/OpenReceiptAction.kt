/*
 * Click handler that asks the view model to open this report receipt.
 */
package com.dormevan.app.dance.notification

internal class OpenReceiptAction(
    private val viewModel: DeviceAnnouncementViewModel,
    private val item: DeviceReportReceipt,
) : () -> Unit {
    override fun invoke() {
        viewModel.openReportReceipt(item)
    }
}
