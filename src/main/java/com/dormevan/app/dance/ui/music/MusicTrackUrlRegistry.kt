package com.dormevan.app.dance.ui.music

import java.util.concurrent.ConcurrentHashMap

/**
 * 跟踪当前已经出现过的音乐 CDN URL → 来源 [trackId + track] 反向映射。给 [MusicSignedUrlResolver]
 * 用：ExoPlayer 的 resolver 入参是 DataSpec（只有 URL，没有 mediaId），需要反向查出来还是哪首
 * 哪轨，才能调 detail API 找新鲜 URL。
 *
 * URL → (trackId + track) 路由表没有 TTL / eviction，同一 URL 再注册时覆盖。
 */
object MusicTrackUrlRegistry {

    /** 已注册的 CDN URL → trackId + track。可被不同线程并发读写，统一走 [ConcurrentHashMap]。 */
    private val urlToRef = ConcurrentHashMap<String, TrackRef>()

    /**
     * trackId + track 最近一次解析出的 CDN URL 及其时间。给 [MusicSignedUrlResolver] 提速：
     * ExoPlayer 每下载一个分片就调一次 `resolveDataSpec`，不能每次都打详情 API。
     * 超过 [FRESH_TTL_MS] 的条目被 [cachedFresh] 滤掉，resolver 会触发重 fetch。
     */
    private val freshByTrack = ConcurrentHashMap<String, CachedUrl>()

    /**
     * 同一个 trackId + track 的"签名 URL 拉取 + 注册"必须互斥，避免并发到达时重复调后端。
     * 用 trackId#track 做锁键，**不同 trackId + track** 走独立 lock。
     */
    private val inFlightLocks = ConcurrentHashMap<String, Any>()

    /**
     * Only registered URLs resolve. Anything else gives null.
     */
    fun refFor(url: String): TrackRef? = urlToRef[url]

    fun register(url: String?, trackId: String, track: MusicTrack) {
        // Null or blank URLs are ignored, so they never route anywhere.
        if (url.isNullOrBlank()) return
        urlToRef[url] = TrackRef(trackId, track)
    }

    /**
     * Lock objects are kept, so threads holding one still exclude each other for that key.
     */
    fun clear() {
        urlToRef.clear()
        freshByTrack.clear()
    }

    /**
     * computeIfAbsent is atomic, so every caller with the same key gets the same lock object.
     */
    fun lockFor(ref: TrackRef): Any = inFlightLocks.computeIfAbsent(cacheKey(ref)) { Any() }

    /** 内部 cache 查询——读 [freshByTrack]（短 TTL 签名缓存）。调用方自己管并发锁。 */
    fun cachedFresh(ref: TrackRef, nowMs: Long): String? {
        val cached = freshByTrack[cacheKey(ref)] ?: return null
        // The age must fall in [0, TTL). Stored at 1,000, a read at 300,999 hits and one at
        // 301,000 misses. A negative age also misses.
        if (nowMs - cached.atMs !in 0 until FRESH_TTL_MS) return null
        return cached.url
    }

    /** 内部 cache 写入——写 [freshByTrack]。 */
    fun cacheFresh(ref: TrackRef, url: String, atMs: Long) {
        freshByTrack[cacheKey(ref)] = CachedUrl(url, atMs)
    }

    /**
     * This counts URL routes only, not cached fresh URLs.
     */
    internal val size: Int get() = urlToRef.size

    /**
     * For example, trackId "42" on Original gives "42#Original".
     */
    private fun cacheKey(ref: TrackRef): String = "${ref.trackId}#${ref.track.name}"

    data class TrackRef(val trackId: String, val track: MusicTrack)
    data class CachedUrl(val url: String, val atMs: Long)

    /**
     * 单份短 TTL 缓存（5min）——免 resolver 打太频繁。窗口内多个并发分片读只命中同一份 URL。
     */
    private const val FRESH_TTL_MS = 5 * 60_000L
}
