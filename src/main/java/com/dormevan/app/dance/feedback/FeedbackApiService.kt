/*
 * Declares the Retrofit endpoints for listing, submitting and recalling the current user's content
 * requests and product feedback. Each method returns an unexecuted Call whose body is wrapped in
 * ApiResponse, so callers must run execute or enqueue themselves and then unwrap the envelope.
 */
package com.dormevan.app.dance.feedback

import com.dormevan.app.dance.model.ApiResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FeedbackApiService {

    @GET("api/v1/content-requests/mine")
    fun listMyContentRequests(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Call<ApiResponse<ContentRequestPageDto>>

    @GET("api/v1/product-feedback/mine")
    fun listMyProductFeedback(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Call<ApiResponse<ProductFeedbackPageDto>>

    @POST("api/v1/content-requests")
    fun submitContentRequest(
        @Body body: SubmitContentRequestBody,
    ): Call<ApiResponse<SubmitContentRequestDto>>

    @POST("api/v1/product-feedback")
    fun submitProductFeedback(
        @Body body: SubmitProductFeedbackBody,
    ): Call<ApiResponse<SubmitProductFeedbackDto>>

    /**
     * The id fills the {id} path segment, and Retrofit URL-encodes it by default.
     */
    @POST("api/v1/product-feedback/{id}/recall")
    fun recallProductFeedback(
        @Path("id") id: String,
    ): Call<ApiResponse<ProductFeedbackRecallDto>>
}
