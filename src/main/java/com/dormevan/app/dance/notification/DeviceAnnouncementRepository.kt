/*
 * Wraps the announcement API so each request runs on the IO dispatcher and the caller gets
 * unwrapped data rather than a Retrofit call. The list method fetches a page, keeps only entries
 * that DeviceAnnouncementPolicy accepts, maps them to DeviceAnnouncement and clamps the paging
 * numbers. The mark and delete methods share executeUnit, and the reading methods share execute.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive

/**
 * DeviceAnnouncementRepository 负责设备运营公告API调用
 */
class DeviceAnnouncementRepository(
    private val api: DeviceAnnouncementApiService = RetrofitClient.getInstance().retrofit
        .create(DeviceAnnouncementApiService::class.java)
) {
    suspend fun list(page: Int = 1, pageSize: Int = 20): DeviceAnnouncementPageResult = withContext(Dispatchers.IO) {
        val result = execute(api.list(page = page, pageSize = pageSize))
        // The policy gets a string target: a JSON string gives its raw text, while any other JSON
        // value gives its serialized form. For example, "abc" becomes abc without quotes, and 5
        // becomes "5".
        val announcements = result.list
            // a null-valued target counts as no target
            .filter { DeviceAnnouncementPolicy.accepts(it.eventType, it.target?.takeUnless { target -> target is JsonNull }?.let { target -> if (target is JsonPrimitive && target.isString) target.asString else target.toString() }) }
            .map { dto ->
                DeviceAnnouncement(
                    id = dto.id,
                    title = dto.title,
                    content = dto.content,
                    isRead = dto.isRead,
                    readAt = dto.readAt,
                    createdAt = dto.createdAt
                )
            }
        // Total is never below the accepted item count: a server total of 0 with 3 kept items
        // gives 3. Page and pageSize become at least 1.
        DeviceAnnouncementPageResult(
            items = announcements,
            total = result.total.coerceAtLeast(announcements.size),
            page = result.page.coerceAtLeast(1),
            pageSize = result.pageSize.coerceAtLeast(1)
        )
    }

    suspend fun markRead(id: String) = withContext(Dispatchers.IO) {
        executeUnit(api.markRead(id))
    }

    suspend fun markAllRead() = withContext(Dispatchers.IO) {
        executeUnit(api.markAllRead())
    }

    suspend fun delete(id: String) = withContext(Dispatchers.IO) {
        executeUnit(api.delete(id))
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        executeUnit(api.deleteAll())
    }

    suspend fun unreadCount(): Int = withContext(Dispatchers.IO) {
        // A negative count from the server is reported as 0.
        execute(api.unreadCount()).count.coerceAtLeast(0)
    }

    private fun <T> execute(call: retrofit2.Call<ApiResponse<T>>): T {
        // The string is passed to unwrapNotificationResponse as its empty-data message.
        return call.unwrapNotificationResponse("消息数据为空，请稍后重试")
    }

    private fun executeUnit(call: retrofit2.Call<ApiResponse<Any?>>) {
        // Any body returned here is discarded, so the mark and delete methods yield Unit.
        call.notificationResponseBody()
    }
}
