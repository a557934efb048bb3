/*
 * Holds the process-wide DownloadSourceFetcher that turns a videoId into a VideoItem, defaulting
 * to a single Retrofit detail request. Callers read fetcher, may assign another implementation,
 * and resetFetcher puts the default back.
 */
package com.dormevan.app.dance.download

import android.util.Log
import com.dormevan.app.dance.App
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.sync.SyncIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [DownloadSourceFetcher] 的全局持有点：默认实现经 Retrofit 单项取视频详情；
 * 可通过 [fetcher] 替换，经 [resetFetcher] 复位到默认实现。
 */
object DownloadSourceFetchers {
    private const val TAG = "DownloadSourceFetcher"

    /** 默认实现：Retrofit 单项取详情，失败或非 200 返回 null。 */
    private val DEFAULT: DownloadSourceFetcher = object : DownloadSourceFetcher {
        // Runs on Dispatchers.IO because execute() blocks. Any Throwable from client setup, the
        // bearer token or the call is logged and yields null.
        override suspend fun fetch(videoId: String): VideoItem? = withContext(Dispatchers.IO) {
            try {
                val api = RetrofitClient.getInstance().apiService
                val resp = api
                    .getVideoDetail(videoId, SyncIdentity.bearer(App.getAppContext())).execute()
                val body = resp.body()
                // The result is null unless HTTP succeeded, a body arrived and its code is 200.
                // Even then, data itself may still be null.
                if (resp.isSuccessful && body != null && body.code == 200) body.data else null
            } catch (e: Throwable) {
                Log.w(TAG, "取详情失败: videoId=$videoId", e)
                null
            }
        }
    }

    /** 当前使用的 fetcher。默认 = [DEFAULT]；可替换，经 [resetFetcher] 复位。 */
    @JvmStatic
    var fetcher: DownloadSourceFetcher = DEFAULT

    /** 把 [fetcher] 复位回默认实现。 */
    @JvmStatic
    fun resetFetcher() {
        fetcher = DEFAULT
    }
}
