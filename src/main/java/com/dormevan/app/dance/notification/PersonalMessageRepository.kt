/*
 * Wraps the personal-message endpoints of PersonalMessageApiService so that every call runs on
 * Dispatchers.IO and returns plain results. Each list page's DTOs are mapped into PersonalMessage
 * values. Each response passes through unwrapNotificationResponse or notificationResponseBody
 * before it is used.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersonalMessageRepository(
    private val api: PersonalMessageApiService = RetrofitClient.getInstance().retrofit.create(PersonalMessageApiService::class.java)
){
    companion object { const val DEFAULT_PAGE_SIZE = 50 }

    suspend fun list(page: Int = 1, pageSize: Int = DEFAULT_PAGE_SIZE): PersonalMessagePageResult =
        withContext(Dispatchers.IO){
            val data = api.list(page, pageSize).unwrapNotificationResponse("消息数据为空，请稍后重试")
            // The total is raised to at least the number of items returned, so 3 items with a
            // reported total of 0 give a total of 3. The DTO's type field becomes category.
            PersonalMessagePageResult(
                items = data.list.map { dto -> PersonalMessage(id = dto.id, eventType = dto.eventType, category = dto.type, title = dto.title, content = dto.content, createdAt = dto.createdAt, isRead = dto.isRead) },
                total = data.total.coerceAtLeast(data.list.size),
            )
        }

    suspend fun delete(id: String): Unit =
        withContext(Dispatchers.IO){ api.delete(id).notificationResponseBody() }

    suspend fun deleteAll(): Unit =
        withContext(Dispatchers.IO){ api.deleteAll().notificationResponseBody() }

    suspend fun unreadCount(): Int =
        withContext(Dispatchers.IO){
            // A negative count from the server is clamped to 0.
            api.unreadCount().unwrapNotificationResponse("未读数为空").count.coerceAtLeast(0)
        }

    suspend fun markRead(id: String): Unit =
        withContext(Dispatchers.IO){ api.markRead(id).notificationResponseBody() }

}
