/*
 * Fetches a notification page on the IO dispatcher, keeps only rows whose event type
 * DeviceReportReceiptPolicy accepts, and maps each into a DeviceReportReceipt with a parsed
 * target. delete sends one id on the same dispatcher and discards the response body.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 报告回执仓库：从通知接口拉取并筛选报告回执。
 */
class DeviceReportReceiptRepository(
    private val api: DeviceReportReceiptApiService =
        RetrofitClient.getInstance().retrofit.create(DeviceReportReceiptApiService::class.java),
) {

    /**
     * 拉取报告回执，仅保留策略允许的事件类型
     */
    suspend fun list(
        page: Int = 1,
        pageSize: Int = DEFAULT_PAGE_SIZE,
    ): DeviceReportReceiptPageResult = withContext(Dispatchers.IO) {
        val body = api.list(page, pageSize).unwrapNotificationResponse("消息数据为空，请稍后重试")
        val filtered = body.list
            .asSequence()
            .filter { DeviceReportReceiptPolicy.accepts(it.eventType) }
            .map { row ->
                DeviceReportReceipt(
                    id = row.id,
                    eventType = row.eventType,
                    title = row.title,
                    createdAt = row.createdAt,
                    target = parseReportReceiptTarget(row.target),
                )
            }
            .toList()
        // Total is raised to at least the kept count, and page and page size to at least 1, so
        // total 0 with 3 kept rows reports 3. Otherwise total is the server's count from before
        // filtering.
        DeviceReportReceiptPageResult(
            items = filtered,
            total = body.total.coerceAtLeast(filtered.size),
            page = body.page.coerceAtLeast(1),
            pageSize = body.pageSize.coerceAtLeast(1),
        )
    }

    suspend fun delete(id: String) {
        withContext(Dispatchers.IO) {
            // The body's value is dropped, and delete returns nothing to the caller.
            api.delete(id).notificationResponseBody()
            Unit
        }
    }

    companion object {
        const val DEFAULT_PAGE_SIZE: Int = 20
    }
}
