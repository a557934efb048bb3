/*
 * Retrofit declarations for paged comment reads: the top-level comments of a resource and the
 * replies under one comment, each wrapped in ApiResponse.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.ResourceCommentPage

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CommentApiService {
    /**
     * Both endpoints share the page/page_size paging contract, and CommentRemoteDataSource applies
     * the same default size to each.
     */
    @GET("api/v1/resources/{id}/comments")
    fun getResourceComments(
        @Path("id") resourceId: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Call<ApiResponse<ResourceCommentPage>>

    @GET("api/v1/comments/{id}/replies")
    fun getCommentReplies(
        @Path("id") commentId: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Call<ApiResponse<CommentReplyPage>>
}
