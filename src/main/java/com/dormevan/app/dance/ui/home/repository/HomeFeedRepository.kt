/*
 * Loads one page of the home feed the same way as the curated repository: a blocking call on IO,
 * then validation, then a Result that carries a HomeFeedException on failure.
 */
package com.dormevan.app.dance.ui.home.repository

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.kt.HomeFeedData
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeFeedRepository(
    private val apiService: ApiService = RetrofitClient.getInstance().apiService
) {

    /**
     * page is passed to the API unchanged, and pageSize defaults to 20 when it is omitted.
     */
    suspend fun fetchPage(page: Int, pageSize: Int = DEFAULT_PAGE_SIZE): Result<HomeFeedData> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = apiService.getHomeFeed(page, pageSize).execute()
                val body: ApiResponse<HomeFeedData>? = response.body()
                // Any failed check throws here, so the fold below turns it into a failure Result.
                if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                    throw HomeFeedException(body?.msg ?: "推荐内容加载失败")
                }
                body.data
            }.fold(
                onSuccess = { Result.success(it) },
                onFailure = { e -> Result.failure(if (e is HomeFeedException) e else HomeFeedException("推荐内容加载失败", e)) }
            )
        }

    class HomeFeedException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
