/*
 * Loads one page of videos for a tag through ApiService.listVideos and runs the blocking Retrofit
 * call on the IO dispatcher via safeCall. fetchVideosByTag turns every bad outcome into a
 * VideoListException, and safeCall returns it as a failed Result instead of throwing.
 */
package com.dormevan.app.dance.ui.video.repository

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.VideoListData
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 视频列表数据仓库，负责按标签拉取视频列表，并在 IO 线程上执行请求。
 */
class VideoListRepository(
    private val apiService: ApiService = RetrofitClient.getInstance().apiService,
) {
    /**
     * The only exception type a failed Result from this class carries.
     */
    class VideoListException(
        message: String,
        cause: Throwable? = null,
    ) : RuntimeException(message, cause)

    /**
     * 按标签获取视频列表。
     * @param tagId 视频标签 ID，为空字符串时不按标签过滤
     * @param orderBy 排序字段
     * @param order 排序方向，默认 desc
     * @param page 页码
     * @param pageSize 每页数量，默认 20
     * @return 成功时为视频列表，失败时为 [VideoListException]
     */
    suspend fun fetchVideosByTag(
        tagId: String,
        orderBy: String,
        order: String = "desc",
        page: Int,
        pageSize: Int = 20,
    ): Result<List<VideoItem>> =
        safeCall("视频列表加载失败") {
            /**
             * An empty tagId is sent as null so no tag filter applies; execute() blocks, hence the
             * IO dispatcher.
             */
            val response =
                apiService
                    .listVideos(
                        null,
                        tagId.takeIf { it.isNotEmpty() },
                        null,
                        orderBy,
                        order,
                        page,
                        pageSize,
                    ).execute()

            val result: ApiResponse<VideoListData>? = response.body()

            /**
             * Any of these four checks failing raises one error, using the server's msg when a
             * body exists.
             */
            if (!response.isSuccessful || result == null || !result.isSuccess || result.data == null) {
                throw VideoListException(result?.msg ?: "视频列表加载失败")
            }

            /**
             * A missing list is reported apart from missing data.
             */
            result.data.list ?: throw VideoListException("视频数据为空")
        }

    /**
     * 在 IO 线程上执行 [block]，并把异常统一包装为 [VideoListException]。
     * @param defaultMessage 非 [VideoListException] 异常包装时使用的错误信息。
     * @param block 要执行的请求。
     * @return 成功时为请求结果，失败时为 [VideoListException]。
     */
    private suspend fun <T> safeCall(
        defaultMessage: String,
        block: () -> T,
    ): Result<T> =
        withContext(Dispatchers.IO) {
            // An error thrown inside recoverCatching keeps the Result failed with the new
            // exception; a VideoListException passes through so its message survives.
            runCatching { block() }.recoverCatching { throwable ->
                throw when (throwable) {
                    is VideoListException -> throwable
                    else -> VideoListException(defaultMessage, throwable)
                }
            }
        }
}
