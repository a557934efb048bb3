package com.dormevan.app.dance.notification

// Default no-op action for ReportReceiptRow.
private object ReportReceiptRowNoOp : () -> Unit {
    /**
     * Does nothing on purpose, for rows given no real action.
     */
    override fun invoke() {
    }
}
