/*
 * Wraps the callback-based remote list and search calls as suspend functions that return Result.
 * Each call suspends on suspendCancellableCoroutine until the remote callback fires. On success it
 * maps each VideoItem to VideoInfo and resumes; on error it resumes with VideoListException.
 * runCatching then turns that exception into Result.failure. The two methods share no state beyond
 * the remote source.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.RemoteDataSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 视频列表仓库
 *
 * getVideos / searchVideos → 视频列表（VideoItem → VideoInfo）
 *
 * @property remote 远程数据源
 */
class VideoListRepository(
    private val remote: RemoteDataSource = RemoteDataSource()
) {

    /**
     * 获取视频列表（支持分类、排序、难度、分页）
     *
     * @param category 分类
     * @param sort 排序字段
     * @param difficulty 难度筛选
     * @param page 页码
     * @return 视频列表
     */
    suspend fun getVideos(
        category: String,
        sort: String,
        difficulty: String,
        page: Int
    ): Result<List<VideoInfo>> {
        // runCatching wraps the whole suspension, so a VideoListException raised through
        // resumeWithException reaches the caller as Result.failure instead of being thrown.
        return runCatching {
            suspendCancellableCoroutine { cont ->
                remote.getVideos(category, sort, difficulty, page,
                    object : RemoteDataSource.DataCallback<List<VideoItem>> {
                        override fun onSuccess(data: List<VideoItem>?) {
                            // A null list from the remote becomes an empty list, so success with
                            // no data yields an empty successful Result, not a failure.
                            val result = data?.map { VideoInfo.fromJava(it) } ?: emptyList()
                            // The isActive check skips resuming once the coroutine has been
                            // cancelled or already resumed, since a second resume would throw
                            // IllegalStateException.
                            if (cont.isActive) cont.resume(result)
                        }
                        override fun onError(message: String?) {
                            if (cont.isActive)
                                // A null error message falls back to a fixed default text.
                                cont.resumeWithException(VideoListException(message ?: "视频列表加载失败"))
                        }
                    }
                )
            }
        }
    }

    /**
     * 搜索视频
     *
     * @param keyword 搜索关键词
     * @param page 页码
     * @return 视频列表
     */
    suspend fun searchVideos(
        keyword: String,
        page: Int
    ): Result<List<VideoInfo>> {
        // Same pattern as getVideos; only the remote call and the default error text differ.
        return runCatching {
            suspendCancellableCoroutine { cont ->
                remote.searchVideos(keyword, page,
                    object : RemoteDataSource.DataCallback<List<VideoItem>> {
                        override fun onSuccess(data: List<VideoItem>?) {
                            val result = data?.map { VideoInfo.fromJava(it) } ?: emptyList()
                            if (cont.isActive) cont.resume(result)
                        }
                        override fun onError(message: String?) {
                            if (cont.isActive)
                                cont.resumeWithException(VideoListException(message ?: "搜索失败"))
                        }
                    }
                )
            }
        }
    }

    /**
     * 视频列表异常
     */
    class VideoListException(
        message: String,
        cause: Throwable? = null
    ) : RuntimeException(message, cause)
}
