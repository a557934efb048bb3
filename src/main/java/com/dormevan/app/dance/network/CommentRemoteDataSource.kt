/*
 * Suspending wrapper over CommentApiService that runs each Retrofit call synchronously on
 * Dispatchers.IO and turns every outcome into a CommentResult. Both loaders go through execute, so
 * HTTP errors, non-200 business codes, missing data and thrown exceptions all come back as Failure
 * instead of propagating.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.ResourceCommentPage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call

class CommentRemoteDataSource(
    private val api: CommentApiService = RetrofitClient.getInstance().getRetrofit()
        .create(CommentApiService::class.java),
) {

    suspend fun loadComments(
        resourceId: String,
        page: Int,
        pageSize: Int = DEFAULT_PAGE_SIZE,
    ): CommentResult<ResourceCommentPage> =
        execute { api.getResourceComments(resourceId, page, pageSize) }

    suspend fun loadReplies(
        commentId: String,
        page: Int,
        pageSize: Int = DEFAULT_PAGE_SIZE,
    ): CommentResult<CommentReplyPage> =
        execute { api.getCommentReplies(commentId, page, pageSize) }

    private suspend fun <T> execute(
        block: () -> Call<ApiResponse<T>>,
    ): CommentResult<T> = withContext(Dispatchers.IO) {
        try {
            val response = block().execute()
            val body = response.body()
            // HTTP success alone is not enough: the envelope's code must be 200 and data must be
            // non-null. For example, HTTP 200 with code 1004 yields Failure(1004, msg).
            if (response.isSuccessful && body != null) {
                val data = body.data
                when {
                    body.code != CODE_OK -> CommentResult.Failure(body.code, body.msg.orEmpty())
                    data == null -> CommentResult.Failure(CODE_EMPTY_DATA, "暂时没有内容")
                    else -> CommentResult.Success(data)
                }
            } else {
                // A non-2xx status or an empty body reports the HTTP status as the failure code.
                CommentResult.Failure(response.code(), "网络异常")
            }
        } catch (e: Exception) {
            // Any thrown exception maps to CODE_NETWORK, carrying its message or an empty string.
            CommentResult.Failure(CODE_NETWORK, e.message.orEmpty())
        }
    }

    companion object {
        private const val CODE_OK = 200
        const val CODE_NETWORK = -1
        const val CODE_EMPTY_DATA = -2
        const val DEFAULT_PAGE_SIZE = 20
    }
}
