/*
 * Accepts a DeviceReportReceipt and does nothing with it, then returns Unit.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt

private object MyDetailPaneReceiptNoOp : (DeviceReportReceipt) -> Unit {
    override fun invoke(it: DeviceReportReceipt) {}
}
