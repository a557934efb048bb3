package com.dormevan.app.dance.ui.music

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.ResolvingDataSource
import com.dormevan.app.dance.data.MusicDetailLoader

/**
 * 在每次 HTTP 发起前用 [DataSpec.uri] 当 lookup 键，从 [MusicTrackUrlRegistry] 反查出 trackId + track，
 * 换成最新的签名 URL：
 * - 注册表有 5min 短 TTL 缓存：窗口内不重新拉详情；超过后重新拉详情接口。
 * - 并发：同一 `trackId#track` 用同一把对象锁串行拉取，不同 entry 不互阻。
 * - 拿不到新 URL，或新 URL 与当前一致时，原样返回 [DataSpec]。
 *
 * [nowMs] 可注入，用于判定缓存过期。
 */
@UnstableApi
class MusicSignedUrlResolver(
    private val detailLoader: MusicDetailLoader,
    private val nowMs: () -> Long = { System.nanoTime() / 1_000_000 },
) : ResolvingDataSource.Resolver {

    private val registry: MusicTrackUrlRegistry = MusicTrackUrlRegistry

    // Listeners are still given the requested URI, not the re-signed one.
    override fun resolveReportedUri(uri: Uri): Uri = uri

    /**
     * 返回 [currentUrl] 对应音轨的最新 URL；未注册、拉取失败或与 [currentUrl] 相同时返回 null。
     * 用 `(trackId+'#'+track)` 做锁键串行拉最新 URL——拿到第一个后其它复用缓存。
     */
    internal fun freshUrlFor(currentUrl: String): String? {
        val ref = registry.refFor(currentUrl) ?: return null  // 非 music 请求 → 原样透传
        // Concurrent segment requests for the same trackId#track wait here; the first one fetches,
        // and the others then find its URL in the cache.
        synchronized(registry.lockFor(ref)) {
            // Read inside the lock, so a waiting thread judges freshness after the first thread's
            // cacheFresh has run.
            val now = nowMs()
            val freshUrl = registry.cachedFresh(ref, now) ?: run {
                // A failed detail load returns null, so the request keeps its original URL.
                val info = detailLoader.load(ref.trackId).getOrNull() ?: return null
                // The origin URL is preferred; a null or blank one falls back to audioUrl.
                val url = info.originUrl?.takeUnless { it.isBlank() } ?: info.audioUrl
                if (url.isNullOrBlank()) return null
                // Registering the new URL lets later requests that carry it be looked up again.
                registry.register(url, ref.trackId, MusicTrack.Original)  // 关键：新 URL 反向 lookup 表加一份
                registry.cacheFresh(ref, url, now)              // 短 TTL 缓存
                url
            }
            // Null when nothing changed lets resolveDataSpec return the same DataSpec.
            return if (freshUrl != currentUrl) freshUrl else null
        }
    }

    override fun resolveDataSpec(dataSpec: DataSpec): DataSpec {
        val trackUrl = dataSpec.uri.toString()
        // URL 没拿到 / 未变化：原样返回，ExoPlayer 用原 URL
        val freshUrl = freshUrlFor(trackUrl) ?: return dataSpec
        return dataSpec.withUri(Uri.parse(freshUrl))
    }
}
