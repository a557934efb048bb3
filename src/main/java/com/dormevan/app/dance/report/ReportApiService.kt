/*
 * Declares the Retrofit endpoint that POSTs a report body and returns a Call of ApiResponse.
 */
package com.dormevan.app.dance.report

import com.dormevan.app.dance.model.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ReportApiService {
    @POST("api/v1/reports")
    fun submitReport(@Body body: SubmitReportBody): Call<ApiResponse<SubmitReportDto>>
}
