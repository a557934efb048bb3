/*
 * Click handler that stores this receipt as the pending delete in shared state, without deleting
 * it.
 */
package com.dormevan.app.dance.notification

import androidx.compose.runtime.MutableState

internal class DeleteReceiptAction(
    private val item: DeviceReportReceipt,
    private val pendingDelete: MutableState<PendingDelete?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = PendingDelete.Receipt(item)
    }
}
