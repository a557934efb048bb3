/*
 * Binds one receipt to a click callback, so calling this no-argument function passes that receipt
 * to the callback.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt

private class ReceiptClickAction(
    private val onReportReceiptClick: (DeviceReportReceipt) -> Unit,
    private val receipt: DeviceReportReceipt
) : () -> Unit {
    override fun invoke() {
        onReportReceiptClick(receipt)
    }
}
