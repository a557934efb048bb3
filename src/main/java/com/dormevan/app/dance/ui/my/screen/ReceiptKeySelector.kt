/*
 * Builds a string key from a receipt's id, so an id of 7 yields "receipt-7".
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt

private object ReceiptKeySelector : (DeviceReportReceipt) -> Any? {
    override fun invoke(it: DeviceReportReceipt): Any? = "receipt-${it.id}"
}
