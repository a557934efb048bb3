package com.dormevan.app.dance.notification

import com.google.gson.annotations.SerializedName

/**
 * 通知列表的分页包装。
 */
data class DeviceReportReceiptPage(
    val list: List<DeviceReportReceiptDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
)
