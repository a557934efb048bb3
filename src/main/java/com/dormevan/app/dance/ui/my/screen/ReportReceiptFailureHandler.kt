package com.dormevan.app.dance.ui.my.screen

import android.util.Log
import com.dormevan.app.dance.notification.DeviceReportReceipt
import kotlinx.coroutines.flow.update

internal class ReportReceiptFailureHandler(
    private val receipt: DeviceReportReceipt,
    private val viewModel: MyViewModel
) : (String) -> Unit {
    /**
     * Logs the receipt id with the message and shows the message in the UI as receiptNavigationError.
     */
    override fun invoke(message: String) {
        Log.w("MyViewModel", "open report receipt failed: ${receipt.id}, $message")
        viewModel._uiState.update { it.copy(receiptNavigationError = message) }
    }
}
