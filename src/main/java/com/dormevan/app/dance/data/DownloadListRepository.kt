/*
 * Reads the cloud download list and back-fills locally finished downloads to the cloud, both on
 * the IO dispatcher. Reconciliation runs at most once per identity fingerprint, recorded as a
 * boolean flag in shared preferences. Fetching returns a Result whose fetched flag separates a
 * real empty list from a skipped or failed request.
 */
package com.dormevan.app.dance.data

import android.content.Context
import android.util.Log
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.download.VideoDownloadManager
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.sync.OutboxSyncManager
import com.dormevan.app.dance.sync.SyncIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 下载清单 Repo：拉取云端下载清单，并把本地已完成的下载补登记到云端。
 *
 * 无 identity（[SyncIdentity.bearer] 为空）时不发请求，返回 [Result.NOT_FETCHED]；
 * 失败同样返回 [Result.NOT_FETCHED]（与「空列表 + 已拉」区分）。
 */
class DownloadListRepository(private val context: Context) {

    /**
     * 下载清单对账：把本地**已完成**下载逐条 [OutboxSyncManager.enqueueDownloadAdd]
     * 补登记到云端。
     *
     * 仅在启用下载且有 identity 时执行；每个 identity 指纹只跑一次
     * （记录在 [PREFS_NAME] 中以 [RECONCILED_KEY_PREFIX] 为前缀的键里）。失败不记录，下次重试。
     */
    suspend fun reconcileCompletedToCloud(): Unit = withContext(Dispatchers.IO) {
        if (!ChannelConfig.enableDownload) return@withContext
        if (!SyncIdentity.hasIdentity(context)) return@withContext // 无 identity 不动
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With bearer "abcdefghijklmnop" the key is "reconciled_abcdefghijkl"; a bearer with a
        // different 12-character prefix gets a fresh key and reconciles again.
        val key = "$RECONCILED_KEY_PREFIX${identityFingerprint()}"
        if (prefs.getBoolean(key, false)) return@withContext // 该 identity 已对过账
        try {
            // The list and its elements may be null; only entries whose isCompleted is exactly
            // true and whose id is non-null survive.
            val completed = VideoDownloadManager.getInstance().allDownloads
                .orEmpty()
                .filter { it?.isCompleted == true }
                .mapNotNull { it?.id }   // 跳过空 id
            if (completed.isNotEmpty()) {
                val outbox = OutboxSyncManager.getInstance(context)
                completed.forEach { outbox.enqueueDownloadAdd(it) }
                // The flush is scheduled once, after every add is queued, rather than per item.
                outbox.scheduleFlush()
                Log.i(TAG, "下载清单对账：${completed.size} 条已下载记录补登记入队")
            }
            // 标记已对账（即便 completed 为空也记）。
            prefs.edit().putBoolean(key, true).apply()
        } catch (t: Throwable) {
            // 失败不标记，下次重试。
            Log.w(TAG, "下载清单对账失败（下次重试）", t)
        }
    }

    /** identity 短指纹：bearer 前 12 位，为空时取 "anonymous"。 */
    private fun identityFingerprint(): String {
        // A null bearer becomes "" through take and orEmpty, which ifBlank then turns into
        // "anonymous".
        val bearer = SyncIdentity.bearer(context)?.take(12).orEmpty()
        return bearer.ifBlank { "anonymous" }
    }

    /**
     * 拉云端清单。失败 / 无 identity → [Result.NOT_FETCHED]。
     * 接口成功但返空 → (emptyList, fetched=true)。
     */
    suspend fun fetchCloudList(): Result = withContext(Dispatchers.IO) {
        // 无 identity 时不发请求。
        val bearer = SyncIdentity.bearer(context) ?: return@withContext Result.NOT_FETCHED
        try {
            val response = RetrofitClient.getInstance().apiService
                .getDownloadList(bearer, 1, PAGE_SIZE)
                .execute()
            val body = response.body()
            // A non-2xx HTTP status, a missing body or a body code other than 200 each yield
            // NOT_FETCHED.
            if (!response.isSuccessful || body == null || body.code != CODE_OK) {
                android.util.Log.w(TAG, "云端下载清单查询未成功: http=${response.code()} code=${body?.code}")
                return@withContext Result.NOT_FETCHED
            }
            val list = body.data?.list.orEmpty()
            // Entries with a null or blank videoId are dropped; a missing video is kept as a null
            // video.
            val items = list.mapNotNull { item ->
                val vid = item?.videoId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                Item(videoId = vid, video = item.video?.let { VideoInfo.fromJava(it) })
            }
            Result(items, fetched = true)
        } catch (t: Throwable) {
            android.util.Log.w(TAG, "云端下载清单查询失败", t)
            Result.NOT_FETCHED
        }
    }

    data class Item(val videoId: String, val video: VideoInfo?)

    /**
     * fetched=true with empty items means the server answered with nothing, unlike NOT_FETCHED.
     */
    data class Result(val items: List<Item>, val fetched: Boolean) {
        companion object { val NOT_FETCHED = Result(emptyList(), fetched = false) }
    }

    private companion object {
        const val TAG = "DownloadListRepo"
        const val PAGE_SIZE = 50
        const val CODE_OK = 200

        // 对账记录所用的 SP 文件名与键前缀。
        const val PREFS_NAME = "download_cloud_sync"
        /**
         * The full key appends the identity fingerprint to this prefix.
         */
        const val RECONCILED_KEY_PREFIX = "reconciled_"
    }
}
