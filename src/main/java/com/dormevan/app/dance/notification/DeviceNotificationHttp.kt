package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.ApiResponse

import retrofit2.Call

/**
 * This call blocks. An HTTP error, an empty body or a failed API result each throw
 * DeviceAnnouncementException.
 */
internal fun <T> notificationResponseBody(call: Call<ApiResponse<T>>): ApiResponse<T> {
    val response = call.execute()
    if (!response.isSuccessful) {
        throw DeviceAnnouncementException("请求失败，请稍后重试")
    }
    val body =
        response.body() ?: throw DeviceAnnouncementException("服务返回为空，请稍后重试")
    if (!body.isSuccess) {
        // A blank server message falls back to the generic failure text.
        throw DeviceAnnouncementException(body.msg?.ifBlank { null } ?: "请求失败，请稍后重试")
    }
    return body
}

internal fun <T> unwrapNotificationResponse(
    call: Call<ApiResponse<T>>,
    emptyDataMessage: String
): T = notificationResponseBody(call).data ?: throw DeviceAnnouncementException(emptyDataMessage)
