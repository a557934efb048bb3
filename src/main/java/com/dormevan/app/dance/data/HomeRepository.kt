/*
 * Bridges the callback-based RemoteDataSource into one suspend call, so a failure surfaces as a
 * failed Result rather than a thrown error.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.model.HomeData
import com.dormevan.app.dance.model.kt.HomeInfo
import com.dormevan.app.dance.network.RemoteDataSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 首页数据仓库：从 [RemoteDataSource] 拉取首页数据并转换为 [HomeInfo]。
 * 失败时以 [HomeRepositoryException] 包装为失败的 [Result]。
 */
class HomeRepository(
    private val remote: RemoteDataSource = RemoteDataSource()
) {

    /**
     * getHome only sets the message and never a cause.
     */
    class HomeRepositoryException(message: String, cause: Throwable? = null) :
        RuntimeException(message, cause)

    /**
     * runCatching also catches CancellationException, so cancelling the caller yields a failed
     * Result too.
     */
    suspend fun getHome(): Result<HomeInfo> = runCatching {
        suspendCancellableCoroutine { cont ->
            remote.getHomeData(object : RemoteDataSource.DataCallback<HomeData> {
                override fun onSuccess(data: HomeData) {
                    // The isActive check skips resuming after cancellation or an earlier resume.
                    if (cont.isActive) cont.resume(HomeInfo.fromJava(data))
                }

                override fun onError(message: String?) {
                    if (cont.isActive) {
                        // A null message falls back to the default text.
                        cont.resumeWithException(
                            HomeRepositoryException(
                                message ?: "首页数据加载失败"
                            )
                        )
                    }
                }
            })
        }
    }
}
