/*
 * A callback that passes the tapped report receipt straight to the view model's openReportReceipt.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt

internal class OpenReportReceiptAction(private val viewModel: MyViewModel) : (DeviceReportReceipt) -> Unit {
    override fun invoke(receipt: DeviceReportReceipt) = viewModel.openReportReceipt(receipt)
}
