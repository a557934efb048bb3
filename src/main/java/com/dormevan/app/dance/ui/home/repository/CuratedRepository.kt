/*
 * Fetches the home curated data through a blocking Retrofit call on the IO dispatcher and returns
 * the outcome as a Result instead of throwing. Failures are wrapped in CuratedException.
 */
package com.dormevan.app.dance.ui.home.repository

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.kt.CuratedInfo
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CuratedRepository(
    private val apiService: ApiService = RetrofitClient.getInstance().apiService
) {

    /**
     * 拉取首页精选数据。
     *
     * @param scene 场景标识
     * @param userType 用户类型
     */
    suspend fun getCurated(scene: String?, userType: String?): Result<CuratedInfo> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = apiService.getHomeCurated(scene, userType).execute()
                val body: ApiResponse<CuratedInfo>? = response.body()
                // An HTTP error, a missing body, a false isSuccess flag or null data all count as
                // failure. For example, a 200 response with isSuccess false and msg set fails with
                // that msg.
                if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                    throw CuratedException(body?.msg ?: "首页数据加载失败")
                }
                body.data
            }.fold(
                onSuccess = { Result.success(it) },
                onFailure = { e ->
                    Result.failure(
                        if (e is CuratedException) e
                        else CuratedException("首页数据加载失败", e)
                    )
                }
            )
        }

    class CuratedException(message: String, cause: Throwable? = null) :
        RuntimeException(message, cause)
}
