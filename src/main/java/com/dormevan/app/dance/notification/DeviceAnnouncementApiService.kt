/*
 * Declares the Retrofit endpoints for device announcements: a paged listing, an unread count,
 * marking one or all as read, and deleting one or all. Each method returns an unexecuted Call, so
 * nothing is sent until the caller executes or enqueues it. Every reply is wrapped in ApiResponse.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.ApiResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface DeviceAnnouncementApiService {
    /**
     * page and page_size are sent as query parameters.
     */
    @GET("api/v1/device/announcements")
    fun list(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Call<ApiResponse<DeviceAnnouncementPage>>

    @GET("api/v1/device/announcements/unread-count")
    fun unreadCount(): Call<ApiResponse<DeviceAnnouncementUnreadCount>>

    /**
     * The id fills the {id} path segment.
     */
    @PUT("api/v1/device/announcements/{id}/read")
    fun markRead(
        @Path("id") id: String,
    ): Call<ApiResponse<Any?>>

    @PUT("api/v1/device/announcements/read-all")
    fun markAllRead(): Call<ApiResponse<Any?>>

    @DELETE("api/v1/device/announcements/{id}")
    fun delete(
        @Path("id") id: String,
    ): Call<ApiResponse<Any?>>

    @DELETE("api/v1/device/announcements")
    fun deleteAll(): Call<ApiResponse<Any?>>
}
