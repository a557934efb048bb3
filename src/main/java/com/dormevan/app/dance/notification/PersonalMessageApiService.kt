/*
 * Retrofit endpoints for a user's notifications: a paged list, the unread count, marking one as
 * read, and deleting one or all. Each returns a Call that has not run yet, wrapping an
 * ApiResponse.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.ApiResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PersonalMessageApiService {
    /**
     * Requests a page by page number and page_size; the body is parsed as DeviceReportReceiptPage.
     */
    @GET("api/v1/notifications")
    fun list(@Query("page") page: Int, @Query("page_size") pageSize: Int): Call<ApiResponse<DeviceReportReceiptPage>>

    @GET("api/v1/notifications/unread-count")
    fun unreadCount(): Call<ApiResponse<DeviceAnnouncementUnreadCount>>

    @PUT("api/v1/notifications/{id}/read")
    fun markRead(@Path("id") id: String): Call<ApiResponse<Any>>

    @DELETE("api/v1/notifications")
    fun deleteAll(): Call<ApiResponse<Any>>

    @DELETE("api/v1/notifications/{id}")
    fun delete(@Path("id") id: String): Call<ApiResponse<Any>>
}
