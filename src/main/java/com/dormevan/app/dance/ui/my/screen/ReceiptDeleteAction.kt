/*
 * Pairs a receipt with a delete callback, so each call of this no-argument function forwards that
 * same receipt.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt

private class ReceiptDeleteAction(
    private val onDeleteReportReceipt: (DeviceReportReceipt) -> Unit,
    private val receipt: DeviceReportReceipt
) : () -> Unit {
    override fun invoke() {
        onDeleteReportReceipt(receipt)
    }
}
