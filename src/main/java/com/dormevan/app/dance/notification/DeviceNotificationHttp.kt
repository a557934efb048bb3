/*
 * Runs a Retrofit call synchronously with execute() and unwraps its ApiResponse. It throws
 * DeviceAnnouncementException on a non-2xx status, a missing body, or a body whose isSuccess is
 * false, and unwrapNotificationResponse also throws the caller's message when data is null.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.ApiResponse

import retrofit2.Call

internal fun <T> Call<ApiResponse<T>>.notificationResponseBody(): ApiResponse<T> {
    val response = execute()
    if (!response.isSuccessful) {
        throw DeviceAnnouncementException("请求失败，请稍后重试")
    }
    val body =
        response.body() ?: throw DeviceAnnouncementException("服务返回为空，请稍后重试")
    if (!body.isSuccess) {
        // A null or blank server msg falls back to the generic text.
        throw DeviceAnnouncementException(body.msg?.ifBlank { null } ?: "请求失败，请稍后重试")
    }
    return body
}

internal fun <T> Call<ApiResponse<T>>.unwrapNotificationResponse(
    emptyDataMessage: String
): T = notificationResponseBody().data ?: throw DeviceAnnouncementException(emptyDataMessage)
