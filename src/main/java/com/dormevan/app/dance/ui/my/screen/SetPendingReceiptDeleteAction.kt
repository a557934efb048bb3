/*
 * A callback that stores the report receipt as the pending delete in shared state, without
 * deleting anything itself. A later call replaces any item already pending.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.notification.DeviceReportReceipt

internal class SetPendingReceiptDeleteAction(private val pendingMessageDelete: MutableState<PendingMessageDelete?>) : (DeviceReportReceipt) -> Unit {
    override fun invoke(receipt: DeviceReportReceipt) { pendingMessageDelete.value = PendingMessageDelete.Receipt(receipt) }
}
