/*
 * Retrofit interface for report receipts: a paged GET with page and page_size query parameters
 * returning a DeviceReportReceiptPage, and a DELETE addressed by an id path segment whose response
 * data is untyped.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.ApiResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DeviceReportReceiptApiService {

    @GET("api/v1/device/report-receipts")
    fun list(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): Call<ApiResponse<DeviceReportReceiptPage>>

    @DELETE("api/v1/device/report-receipts/{id}")
    fun delete(@Path("id") id: String): Call<ApiResponse<Any?>>
}
