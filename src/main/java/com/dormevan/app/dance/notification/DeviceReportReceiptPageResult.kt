package com.dormevan.app.dance.notification

/** 报告回执列表页 */
data class DeviceReportReceiptPageResult(
    val items: List<DeviceReportReceipt>,
    val total: Int,
    val page: Int,
    val pageSize: Int,
)
