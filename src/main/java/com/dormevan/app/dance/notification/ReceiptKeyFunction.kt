/*
 * Builds a lazy-list key from a receipt id, prefixed so it never equals an announcement key.
 */
package com.dormevan.app.dance.notification

internal data object ReceiptKeyFunction : (DeviceReportReceipt) -> String {
    override fun invoke(receipt: DeviceReportReceipt): String = "receipt-${receipt.id}"
}
