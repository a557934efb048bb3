/*
 * Draws the grid element at a given index as a ReportReceiptRow, with click and delete callbacks
 * bound to that receipt.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.notification.DeviceReportReceipt

private class ReportReceiptItemContent15(private val items: List<Any?>, private val onReportReceiptClick: (DeviceReportReceipt) -> Unit, private val onDeleteReportReceipt: (DeviceReportReceipt) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The element must be a DeviceReportReceipt, or the cast throws ClassCastException; an
        // out-of-range index throws.
        val receipt = items[index] as DeviceReportReceipt
        ReportReceiptRow(receipt, { onReportReceiptClick(receipt) }, { onDeleteReportReceipt(receipt) })
    }
}
