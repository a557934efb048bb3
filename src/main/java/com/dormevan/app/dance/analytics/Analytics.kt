/*
 * Collects app events in memory, checks and enriches them, and uploads them in batches, keeping
 * failed batches in an EventStorage outbox. track routes ordinary events through trackInternal
 * into queue and meta events straight into metaQueue, and flushInternal on the single io thread
 * merges both into one upload. Failed uploads feed a wall-clock circuit breaker, while
 * drainBacklog resends the outbox with its own elapsed-time backoff. init must run first, because
 * track, enqueueMetaEvent and the session methods drop input until initialized is set. Seen event
 * ids sit in a bounded insertion-ordered set mirrored to SharedPreferences, so dedup survives a
 * restart.
 */
package com.dormevan.app.dance.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import com.dormevan.app.dance.StartupRuntimeGuard
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.network.UserManager
import org.json.JSONArray
import java.util.Collections
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 埋点上报:
 *   1. 事件经 EventUploader 批量上报,失败时落盘到 EventStorage outbox,由 drainBacklog 周期重试。
 *   2. params 中的敏感 key(SENSITIVE_KEYS)在入队前 sanitize 掉。
 *   3. init() 时用 AnonymousIdentityRepository 构造 EventUploader。
 *   4. [BATCH_SIZE] 超过后端单批上限 [MAX_BATCH_SIZE] 时只告警,不拦截。
 */
object Analytics {

    private const val TAG = "Analytics"
    // 后端单批上限 100,超过回 9301 batch_too_large
    private const val MAX_BATCH_SIZE = 100
    /**
     * Read on every trackInternal call and every flushInternal run, so a change takes effect on
     * the next event or flush. It is not bounded here; only initBatchSizeGuard logs a warning when
     * it exceeds MAX_BATCH_SIZE.
     */
    @JvmField
    @Volatile
    var BATCH_SIZE = 30
    /**
     * Serves as both the initial delay and the period of two scheduled tasks, and as the base step
     * of the drainBacklog backoff.
     */
    private const val FLUSH_INTERVAL_MS = 30_000L

    // flush 连续失败熔断退避参数
    private const val CIRCUIT_BREAKER_THRESHOLD = 5
    /**
     * Backoff doubles from this base for each failure past the threshold. For example, 5 failures
     * give 1000 ms, 8 give 8000 ms, and 11 or more give 1000 shl 6 = 64000, which is capped to
     * 60000.
     */
    private const val CIRCUIT_BREAKER_BASE_DELAY_MS = 1_000L
    private const val CIRCUIT_BREAKER_MAX_DELAY_MS = 60_000L

    // 单次上传合并批次上限
    private const val MAX_BATCH_PER_UPLOAD = 100

    // seenEventIds 去重集合持久化到 SP(JSON array),init() 时恢复
    private const val SEEN_EVENT_IDS_PREFS = "analytics_seen_event_ids"
    private const val SEEN_EVENT_IDS_MAX = 1024
    private const val KEY_SEEN_EVENT_IDS_JSON = "seen_event_ids_json"
    // persist 频率保护:每新增 N 条事件 id 才落盘一次,另有 60s 周期落盘
    private const val SEEN_EVENT_IDS_PERSIST_THRESHOLD = 20
    private const val SEEN_EVENT_IDS_PERSIST_INTERVAL_MS = 60_000L

    @Volatile
    private var appVersion: String = "0.0.0"

    /**
     * Null until init, and null again after resetForTest. flushInternal and drainBacklog return
     * early while it is null.
     */
    @Volatile
    private var uploader: EventUploader? = null
    @Volatile
    private var storage: EventStorage? = null

    private val queue = ConcurrentLinkedQueue<AnalyticsEvent>()
    /**
     * Kept in step with queue by hand: it is incremented after each add in trackInternal and
     * decremented for each poll in flushInternal. clearQueueForTest resets both together, so
     * anything else that touches queue must also adjust this count.
     */
    private val queueSize = AtomicInteger(0) // 队列大小计数器,避免 queue.size O(N)
    // 元事件队列,不走 trackInternal 的校验/去重流程
    private val metaQueue = ConcurrentLinkedQueue<AnalyticsEvent>()
    /**
     * A single thread runs every flush and persist job in submission order, so flushInternal and
     * persistSeenEventIds never run concurrently with themselves.
     */
    private val ioExecutor = Executors.newSingleThreadExecutor(AnalyticsThreadFactory(0))
    private val scheduler = Executors.newSingleThreadScheduledExecutor(AnalyticsThreadFactory(1))

    // drainBacklog 失败独立退避,不与 flush 共用 consecutiveFailures
    private val drainBacklogConsecutiveFailures = AtomicInteger(0)
    /**
     * Compared against SystemClock.elapsedRealtime, unlike nextRetryTimeMs, which uses wall-clock
     * time, so the two deadlines cannot be compared with each other.
     */
    private var nextBacklogRetryTimeMs: Long = 0L

    // 会话跟踪 (前台期内有效),会话过期后在 sendSessionResume 中重建
    internal var sessionId: String = UUID.randomUUID().toString()
        private set

    /**
     * The LinkedHashSet keeps insertion order, so the first element from the iterator is the
     * oldest id. maybeEvictAndPersist and the loader both depend on that order. All compound reads
     * and writes lock the set itself.
     */
    private val seenEventIds: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>(SEEN_EVENT_IDS_MAX))
    private val seenEventIdsPersistCounter = AtomicInteger(0)
    /**
     * Counts ordinary events in the current 60 s window of trackInternal. It is reset when the
     * window rolls over and again when an alert fires.
     */
    private val recentEventCount = AtomicInteger(0)

    // 防同线程 track() 重入
    private val inTrack = object : ThreadLocal<Boolean>() {
        // Each thread starts outside track, so the first call on any thread is processed.
        override fun initialValue(): Boolean = false
    }

    /**
     * track sends these names to metaQueue, which skips registry, schema, dedup and volume checks.
     * session_start is not listed but is always enqueued through enqueueMetaEvent directly.
     */
    private val META_EVENT_NAMES = setOf(
        "event_validation_fail",
        "cross_platform_format_check",
        "event_dedup_detected",
        "event_sequence_anomaly",
        "anomaly_detection_alert",
        "event_buffer_flush",
        "event_local_persist",
        "event_upload_batch",
        "event_trigger_to_upload_latency",
        "event_upload_retry",
        "event_upload_final_fail"
    )

    @Volatile
    private var initialized = false

    @Volatile
    private var seenEventIdsPrefs: SharedPreferences? = null

    /**
     * Holds the largest client_ts seen so far and never moves backward. It stays 0 until the first
     * ordinary event arrives, which turns off the order check for that first event.
     */
    @Volatile
    private var lastEventClientTs: Long = 0L
    @Volatile
    private var lastAnomalyAlertTs: Long = 0L

    /**
     * These four fields are not volatile. eventCount and sessionEventCount are only touched inside
     * synchronized(this). The two time fields use the elapsedRealtime clock.
     */
    private var sessionStartTime = 0L
    private var eventCount = 0
    private var sessionEventCount = 0
    private var lastHeartbeatTime = 0L
    @Volatile
    private var recentEventWindowStartTs: Long = 0L

    // SP JSON 超过 SEEN_EVENT_IDS_MAX 时只保留最新的条目(JSONArray 按插入序存,尾部即最新)
    private fun loadSeenEventIdsFromPrefs(prefs: SharedPreferences): Set<String> {
        // A missing key gives an empty set, and so does any parse failure in the catch below, so a
        // corrupt value just restarts dedup from scratch.
        val saved = prefs.getString(KEY_SEEN_EVENT_IDS_JSON, null) ?: return emptySet()
        return try {
            val arr = JSONArray(saved)
            val set = LinkedHashSet<String>(arr.length())
            for (i in 0 until arr.length()) {
                set.add(arr.getString(i))
            }
            // Because the JSON array is written in insertion order, the tail holds the newest ids.
            // For example, 1030 stored ids keep indexes 6 to 1029, and the first 6 are dropped.
            if (set.size > SEEN_EVENT_IDS_MAX) {
                Log.d(TAG, "loadSeenEventIds: SP size ${set.size} > max $SEEN_EVENT_IDS_MAX, truncating to keep latest $SEEN_EVENT_IDS_MAX entries (oldest first evicted)")
                val list = ArrayList(set)
                set.clear()
                set.addAll(list.subList(list.size - SEEN_EVENT_IDS_MAX, list.size))
            }
            set
        } catch (e: Throwable) {
            Log.w(TAG, "loadSeenEventIds failed, fallback empty set", e)
            emptySet()
        }
    }

    @JvmStatic
    fun loadSeenEventIdsFromPrefsForTest(prefs: SharedPreferences): Set<String> = loadSeenEventIdsFromPrefs(prefs)

    @JvmStatic
    fun lastQueuedParamsForTest(): Map<String, Any?>? {
        return queue.lastOrNull()?.params
    }

    @JvmStatic
    fun pendingQueueSizeForTest(): Int = queueSize.get()

    @JvmStatic
    fun clearQueueForTest() {
        queue.clear()
        queueSize.set(0)
        metaQueue.clear()
    }

    @JvmStatic
    fun resetForTest() {
        // Only clears the init flag and the two collaborators so init can run again. The queues,
        // seen ids and session counters keep their values.
        synchronized(this) {
            initialized = false
            storage = null
            uploader = null
        }
    }

    @JvmStatic
    fun initBatchSizeGuardForTest(value: Int) {
        initBatchSizeGuard(value)
    }

    @JvmStatic
    fun maxBatchSizeForTest(): Int = MAX_BATCH_SIZE

    // batchSize 超后端单批上限时只打告警日志,不阻断
    private fun initBatchSizeGuard(batchSize: Int) {
        if (batchSize > MAX_BATCH_SIZE) {
            Log.w(
                TAG,
                "BATCH_SIZE($batchSize) > MAX_BATCH_SIZE($MAX_BATCH_SIZE),will trigger backend 9301 batch_too_large and reject the entire batch; please reduce BATCH_SIZE immediately. (warn-only, not blocking)"
            )
        }
    }

    @JvmStatic
    fun init(context: Context) {
        // Double-checked locking: the volatile flag lets repeat calls return without taking the
        // lock, and the second check inside the lock stops two racing callers from both building
        // collaborators.
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            // The application context is used so the long-lived uploader and storage do not keep a
            // shorter-lived context alive.
            val ctx = context.applicationContext
            appVersion = "2.1.7.1"
            uploader = EventUploader(RetrofitClient.getInstance().apiService, AnonymousIdentityRepository.getInstance(ctx))
            storage = EventStorage(ctx)
            // 从 SP 恢复去重集合,进程重启后去重状态仍在
            seenEventIdsPrefs = ctx.getSharedPreferences(SEEN_EVENT_IDS_PREFS, Context.MODE_PRIVATE)
            val restored = loadSeenEventIdsFromPrefs(seenEventIdsPrefs!!)
            // Replaced under the set's own lock so that a concurrent add or eviction cannot
            // interleave with the restore.
            synchronized(seenEventIds) {
                seenEventIds.clear()
                seenEventIds.addAll(restored)
            }
            Log.i(TAG, "Analytics initialized, restored ${restored.size} seen event ids from SP")
            // When this check is false, no periodic flush, backlog drain or heartbeat is
            // scheduled. Events then leave only through BATCH_SIZE flushes, flushNow or
            // persistSeenEventIdsNow.
            if (StartupRuntimeGuard.shouldRunRemoteStartupWork()) {
                // 启动时先尝试上报 outbox 中的积压事件
                ioExecutor.execute(AnalyticsTask(5))
                scheduler.scheduleAtFixedRate(AnalyticsTask(6), FLUSH_INTERVAL_MS, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS)
                scheduler.scheduleAtFixedRate(AnalyticsTask(7), 60_000L, 60_000L, TimeUnit.MILLISECONDS)
                scheduler.scheduleAtFixedRate(AnalyticsTask(8), SEEN_EVENT_IDS_PERSIST_INTERVAL_MS, SEEN_EVENT_IDS_PERSIST_INTERVAL_MS, TimeUnit.MILLISECONDS)
                scheduler.scheduleAtFixedRate(AnalyticsTask(9), FLUSH_INTERVAL_MS, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS)
            }
            sessionStartTime = SystemClock.elapsedRealtime()
            lastHeartbeatTime = sessionStartTime
            // This must be set before the session_start call below, because enqueueMetaEvent
            // silently drops events while initialized is false.
            initialized = true
            initBatchSizeGuard()
            Log.i(TAG, "Analytics initialized")
            enqueueMetaEvent(
                "session_start",
                mapOf(
                    "session_id" to sessionId,
                    "previous_session_id" to "",
                    "renew_reason" to "initial"
                )
            )
        }
    }

    @JvmStatic
    fun initBatchSizeGuard() {
        initBatchSizeGuard(BATCH_SIZE)
    }

    @JvmStatic
    @JvmOverloads
    fun track(name: String, params: Map<String, Any?> = emptyMap()) {
        // Events tracked before init are lost rather than buffered.
        if (!initialized) {
            safeLog("track before init: $name (dropped)")
            return
        }
        if (isMetaEvent(name)) {
            // 元事件直接落 metaQueue,不走 trackInternal 的 validation/dedup/anomaly 流程
            enqueueMetaEvent(name, params)
            return
        }
        // A nested track on the same thread, for example from code reached inside trackInternal,
        // returns here and that event is silently dropped. The finally block clears the flag even
        // when trackInternal throws.
        if (inTrack.get() == true) return
        inTrack.set(true)
        try {
            trackInternal(name, params)
        } finally {
            inTrack.set(false)
        }
    }

    // 崩溃事件直接同步写入 outbox,不经过队列
    @JvmStatic
    fun persistCrash(name: String, params: Map<String, Any?>): Boolean {
        // Returns false when not initialized, when storage is null, or when saving throws.
        // Otherwise it returns what saveBatch reports, passing false for the same flag that
        // flushInternal sets from containsRealData.
        if (!initialized) return false
        return try {
            val s = storage ?: return false
            s.saveBatch(listOf(AnalyticsEvent(eventName = name, params = sanitize(params) + ("env" to "production"))), false)
        } catch (e: Throwable) {
            false
        }
    }

    private fun trackInternal(eventName: String, params: Map<String, Any?>) {
        // 未在 EventRegistry 注册的事件直接丢弃
        if (!EventRegistry.isAllowed(eventName)) {
            safeLog("event not in registry, dropped: $eventName")
            return
        }
        val safeParams = sanitize(params)
        // A failed schema check only produces meta events, and the event is still queued below. A
        // blank or mixed-case key such as "userId" or "user-id" also triggers
        // cross_platform_format_check.
        val result = SchemaValidator.validate(eventName, safeParams)
        if (!result.ok) {
            safeLog("schema mismatch [$eventName]: ${result.errors}")
            enqueueMetaEvent(
                "event_validation_fail",
                mapOf(
                    "event_name" to eventName,
                    "missing_params" to result.errors.filter { it.contains("missing") },
                    "invalid_params" to result.errors.filter { it.contains("invalid") }
                )
            )
            // 字段名含大写字母或连字符时,与 snake_case 约定不一致
            val invalidKeys = safeParams.keys.filter { Regex("[A-Z]").containsMatchIn(it) || it.contains("-") }
            if (invalidKeys.isNotEmpty()) {
                enqueueMetaEvent(
                    "cross_platform_format_check",
                    mapOf(
                        "event_name" to eventName,
                        "platform" to "android",
                        "invalid_keys" to invalidKeys,
                        "expected_format" to "snake_case"
                    )
                )
            }
        }
        // When an ordinary event carries one of these three meta names, it skips dedup, order and
        // volume checks but is still queued.
        if (eventName != "event_dedup_detected" && eventName != "event_sequence_anomaly" && eventName != "anomaly_detection_alert") {
            // 去重:以 event_id 作为唯一键(若未传则跳过)
            val eventId = safeParams["event_id"] as? String
            if (eventId != null) {
                if (!seenEventIds.add(eventId)) {
                    enqueueMetaEvent(
                        "event_dedup_detected",
                        mapOf(
                            "duplicate_event_name" to eventName,
                            "duplicate_event_id" to eventId
                        )
                    )
                    return
                }
                maybeEvictAndPersist()
            }
            // 时序:client_ts 比已见最大值早 5s 以上判定为乱序
            val clientTs = (safeParams["client_ts"] as? Long) ?: System.currentTimeMillis()
            if (lastEventClientTs > 0 && clientTs < lastEventClientTs - 5_000) {
                enqueueMetaEvent(
                    "event_sequence_anomaly",
                    mapOf(
                        "event_name" to eventName,
                        "expected_min_ts" to lastEventClientTs,
                        "actual_ts" to clientTs,
                        "drift_ms" to (lastEventClientTs - clientTs)
                    )
                )
            }
            if (clientTs > lastEventClientTs) {
                lastEventClientTs = clientTs
            }
            // 放量检测:计数超过 200 且距上次告警超过 60s 时告警一次
            val now = System.currentTimeMillis()
            // The window is fixed rather than sliding: it restarts 60 s after its first event, and
            // the count goes back to 0.
            if (now - recentEventWindowStartTs > 60_000) {
                recentEventWindowStartTs = now
                recentEventCount.set(0)
            }
            val currentSize = recentEventCount.incrementAndGet()
            // The 201st event in a window triggers an alert. The count is then reset, and further
            // alerts are held back until 60 s after the last one.
            if (currentSize > 200 && now - lastAnomalyAlertTs > 60_000) {
                lastAnomalyAlertTs = now
                recentEventCount.set(0)
                enqueueMetaEvent(
                    "anomaly_detection_alert",
                    mapOf(
                        "alert_type" to "event_volume_spike",
                        "event_count_in_window" to currentSize,
                        "window_duration_sec" to 60
                    )
                )
            }
        }
        // env is added after sanitizing, so it cannot be stripped. user_id is appended last, so
        // the logged-in id replaces any user_id the caller passed.
        val enriched = (safeParams + ("env" to "production")) + realNameUserId()
        queue.add(
            AnalyticsEvent(
                eventName = eventName,
                params = enriched
            )
        )
        synchronized(this) {
            eventCount++
            sessionEventCount++
        }
        // Every add at or above BATCH_SIZE submits another flush. With the default of 30, events
        // 30, 31 and so on each queue a job until flushInternal drains the queue.
        val size = queueSize.incrementAndGet()
        // 达到 BATCH_SIZE 立即派发 flush
        if (size >= BATCH_SIZE) {
            ioExecutor.execute(AnalyticsTask(0))
            enqueueMetaEvent(
                "event_buffer_flush",
                mapOf(
                    "flush_reason" to "buffer_full",
                    "event_count" to size,
                    "oldest_event_age_ms" to 0
                )
            )
        }
    }

    // 已登录时附带 user_id
    private fun realNameUserId(): Map<String, Any?> {
        // Any exception while reading the user is swallowed, and the event is simply sent without
        // user_id.
        val userId = runCatching { UserManager.peekInstance()?.currentUser?.id }.getOrNull()
        return if (userId != null && !userId.isBlank()) mapOf("user_id" to userId) else emptyMap()
    }

    @JvmStatic
    fun flushNow() {
        if (!initialized) return
        ioExecutor.execute(AnalyticsTask(3))
    }

    @JvmStatic
    fun persistSeenEventIdsNow() {
        if (!initialized) return
        ioExecutor.execute(AnalyticsTask(2))
    }

    private fun sendSessionHeartbeat() {
        if (!initialized) return
        val now = SystemClock.elapsedRealtime()
        val uptimeMs = now - sessionStartTime
        val intervalMs = now - lastHeartbeatTime
        // The heartbeat resets the interval origin. sendSessionResume measures its background time
        // from this same field.
        lastHeartbeatTime = now
        // The count is read and reset together before the heartbeat is tracked, so the heartbeat
        // reports the events since the previous heartbeat.
        val count = synchronized(this) {
            val c = eventCount
            eventCount = 0
            c
        }
        track(
            "session_heartbeat",
            mapOf(
                "session_id" to sessionId,
                "uptime_ms" to uptimeMs,
                "event_count_since_last_heartbeat" to count,
                "heartbeat_interval_ms" to intervalMs
            )
        )
    }

    @JvmStatic
    fun sendSessionQuality() {
        if (!initialized) return
        val durationMs = SystemClock.elapsedRealtime() - sessionStartTime
        val sessionCount = synchronized(this) { sessionEventCount }
        // Duration is passed in whole seconds. sessionEventCount is read without reset, so the
        // score covers the whole session.
        val score = calculateSessionQualityScore(durationMs / 1000, sessionCount)
        track(
            "session_quality",
            mapOf(
                "session_id" to sessionId,
                "session_duration_ms" to durationMs,
                "event_count" to sessionCount,
                "quality_score" to score,
                "quality_level" to getQualityLevel(score)
            )
        )
    }

    // 后台超过 30 分钟视为会话过期,重建 sessionId
    @JvmStatic
    fun sendSessionResume() {
        if (!initialized) return
        val now = SystemClock.elapsedRealtime()
        // Background time is measured from the last heartbeat or session start, not from the
        // moment the app left the foreground.
        val backgroundMs = now - lastHeartbeatTime
        val expired = backgroundMs > 1_800_000L
        val previousSessionId = sessionId
        // session_resume is tracked with the old id before any renewal. A new session_start then
        // links the new id to the old one.
        track(
            "session_resume",
            mapOf(
                "session_id" to previousSessionId,
                "background_duration_ms" to backgroundMs,
                "is_session_expired" to expired
            )
        )
        if (expired) {
            val newSessionId = UUID.randomUUID().toString()
            sessionId = newSessionId
            sessionStartTime = now
            synchronized(this) { sessionEventCount = 0 }
            enqueueMetaEvent(
                "session_start",
                mapOf(
                    "session_id" to newSessionId,
                    "previous_session_id" to previousSessionId,
                    "renew_reason" to "expired",
                    "background_duration_ms" to backgroundMs
                )
            )
        }
    }

    // 时长分(每分钟 10 分,封顶 50)+ 事件分(每条 5 分,封顶 50)
    private fun calculateSessionQualityScore(durationSec: Long, eventCount: Int): Int {
        // Minutes are truncated before scoring. For example, 200 s and 7 events give 3 × 10 = 30
        // plus min(50, 35) = 35, for 65, which is "medium".
        val durationScore = minOf(50, (durationSec / 60).toInt() * 10)
        return minOf(50, eventCount * 5) + durationScore
    }

    /**
     * Scores range from 0 to 100. 80 and above is high, 50 to 79 is medium, and below 50 is low.
     */
    private fun getQualityLevel(score: Int): String = if (score >= 80) "high" else if (score >= 50) "medium" else "low"

    private fun isMetaEvent(name: String): Boolean = META_EVENT_NAMES.contains(name)

    /** 元事件直接入专用队列，不走完整管线 */
    private fun enqueueMetaEvent(eventName: String, params: Map<String, Any?>) {
        if (!initialized) {
            return
        }
        // Meta params are sanitized and tagged with env, but they get no user_id and pass no
        // registry or schema check.
        val metaEvent = AnalyticsEvent(
            eventName = eventName,
            params = sanitize(params) + ("env" to "production")
        )
        metaQueue.add(metaEvent)
    }

    private fun flushIfDue() {
        // Checks are cheap, so an empty tick submits no job to the io thread.
        if (queueSize.get() == 0 && metaQueue.isEmpty()) return
        ioExecutor.execute(AnalyticsTask(4))
    }

    private fun flushInternal() {
        val u = uploader ?: return
        // 熔断检查:退避窗口内跳过本次 flush
        val now = System.currentTimeMillis()
        // While the breaker is open, no events are polled, so they stay in both queues until the
        // deadline passes.
        if (now < nextRetryTimeMs) {
            Log.d(TAG, "circuit breaker active, skip flush until ${nextRetryTimeMs - now}ms later")
            return
        }
        val realBatch = ArrayList<AnalyticsEvent>(BATCH_SIZE)
        // At most BATCH_SIZE ordinary events are taken per flush, and the rest wait for the next
        // one. All meta events are taken at once.
        while (realBatch.size < BATCH_SIZE) {
            val e = queue.poll() ?: break
            realBatch.add(e)
            queueSize.decrementAndGet()
        }
        val metaBatch = ArrayList<AnalyticsEvent>(metaQueue.size)
        while (true) {
            val e = metaQueue.poll() ?: break
            metaBatch.add(e)
        }
        if (realBatch.isEmpty() && metaBatch.isEmpty()) return
        val combinedBatch = ArrayList<AnalyticsEvent>(realBatch.size + metaBatch.size)
        // Ordinary events come first, so trimming the tail drops meta events first. For example,
        // 30 ordinary plus 85 meta events make 115, so 15 are moved back.
        combinedBatch.addAll(realBatch)
        combinedBatch.addAll(metaBatch)
        // 超过单次上传上限的部分放回 metaQueue,下次 flush 再发
        if (combinedBatch.size > MAX_BATCH_PER_UPLOAD) {
            val overflow = ArrayList(combinedBatch.subList(MAX_BATCH_PER_UPLOAD, combinedBatch.size))
            // Every trimmed event goes back into metaQueue, so on the next flush it is sent
            // without re-checking.
            for (extra in overflow) metaQueue.add(extra)
            combinedBatch.subList(MAX_BATCH_PER_UPLOAD, combinedBatch.size).clear()
            Log.w(TAG, "combined batch overflow, requeue ${overflow.size} meta events to next flush")
        }
        val ok = u.uploadSync(combinedBatch, appVersion)
        if (!ok) {
            // 上传失败 → 落盘到 outbox。
            Log.w(TAG, "stash ${combinedBatch.size} events to outbox (upload failed)")
            val s = storage
            if (s != null) {
                // This flag tells storage whether the saved batch includes any ordinary event or
                // only meta events.
                val containsRealData = combinedBatch.any { !isMetaEvent(it.eventName) }
                s.saveBatch(combinedBatch, containsRealData)
            }
            val failures = consecutiveFailures.updateAndGet(AnalyticsIntOperator(1))
            if (failures >= CIRCUIT_BREAKER_THRESHOLD) {
                val backoffMs = (CIRCUIT_BREAKER_BASE_DELAY_MS shl minOf(failures - CIRCUIT_BREAKER_THRESHOLD, 6)).coerceAtMost(CIRCUIT_BREAKER_MAX_DELAY_MS)
                // The deadline is in wall-clock time, and only a successful upload clears it. A
                // failed upload during backoff cannot happen, because flushInternal returns before
                // polling.
                nextRetryTimeMs = now + backoffMs
                Log.w(TAG, "circuit breaker tripped: $failures consecutive failures, backoff ${backoffMs}ms")
            }
        } else {
            consecutiveFailures.set(0)
            nextRetryTimeMs = 0L
        }
    }

    private fun drainBacklog() {
        val u = uploader ?: return
        val s = storage ?: return
        val now = SystemClock.elapsedRealtime()
        // A load failure is treated as an empty backlog, which also clears the failure count and
        // deadline.
        val backlog = runCatching { s.loadBacklog() }.getOrDefault(emptyList())
        if (backlog.isEmpty()) {
            drainBacklogConsecutiveFailures.set(0)
            nextBacklogRetryTimeMs = 0L
            return
        }
        val preFails = drainBacklogConsecutiveFailures.get()
        Log.i(TAG, "draining ${backlog.size} backlog events (consecutive_failures=$preFails)")
        if (u.uploadSync(backlog, appVersion)) {
            // The same list that was uploaded is deleted, so events saved to storage during the
            // upload stay for a later drain.
            s.delete(backlog)
            drainBacklogConsecutiveFailures.set(0)
            nextBacklogRetryTimeMs = 0L
            Log.i(TAG, "drainBacklog success: ${backlog.size} events removed from outbox")
        } else {
            val count = drainBacklogConsecutiveFailures.updateAndGet(AnalyticsIntOperator(0))
            // Delay is FLUSH_INTERVAL_MS shifted by count minus 1 and capped at 60000. For
            // example, count 1 gives 30000, and count 2 or more gives 60000.
            val backoffMs = (FLUSH_INTERVAL_MS shl minOf(count - 1, 6)).coerceAtMost(CIRCUIT_BREAKER_MAX_DELAY_MS)
            nextBacklogRetryTimeMs = now + backoffMs
            Log.w(TAG, "drainBacklog failed ($count), retaining ${backlog.size} events, retry in ${backoffMs}ms")
        }
    }

    // 周期回调入口:退避窗口内跳过
    private fun drainBacklogScheduled() {
        if (!initialized) return
        val now = SystemClock.elapsedRealtime()
        // Only this scheduled path honours the backlog deadline. A direct drainBacklog call
        // uploads regardless of it.
        if (now < nextBacklogRetryTimeMs) return
        drainBacklog()
    }

    // 超过上限时淘汰最早的一条;每新增 SEEN_EVENT_IDS_PERSIST_THRESHOLD 条异步落盘一次
    private fun maybeEvictAndPersist() {
        val evicted = synchronized(seenEventIds) {
            // Each id is added before this call, so the set can reach at most one over the limit.
            // Removing the oldest entry brings it back to 1024.
            if (seenEventIds.size > SEEN_EVENT_IDS_MAX) {
                val iterator = seenEventIds.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        if (evicted) {
            Log.d(TAG, "seenEventIds exceeded $SEEN_EVENT_IDS_MAX, evicted oldest")
        }
        // The counter counts new ids rather than time. For example, the 20th, 40th and 60th new
        // ids each submit an asynchronous persist.
        if (seenEventIdsPersistCounter.incrementAndGet() >= SEEN_EVENT_IDS_PERSIST_THRESHOLD) {
            seenEventIdsPersistCounter.set(0)
            ioExecutor.execute(AnalyticsTask(1))
        }
    }

    private fun persistSeenEventIds() {
        val prefs = seenEventIdsPrefs ?: return
        // A snapshot is copied under the lock so the JSON is built without blocking track.
        // Insertion order is kept so the loader can treat the tail as newest.
        val snapshot = synchronized(seenEventIds) { ArrayList(seenEventIds) }
        val arr = JSONArray()
        for (id in snapshot) {
            arr.put(id)
        }
        // apply() writes asynchronously, so a process killed right after this call may lose the
        // write.
        prefs.edit().putString(KEY_SEEN_EVENT_IDS_JSON, arr.toString()).apply()
    }

    // Jobs run by AnalyticsTask (by id), threads made by AnalyticsThreadFactory (ids 0 and 1) and
    // failure-count steps applied by AnalyticsIntOperator.
    @JvmStatic fun runTrackInternalFlush() = flushInternal()
    @JvmStatic fun runMaybeEvictAndPersist() = persistSeenEventIds()
    @JvmStatic fun runPersistSeenEventIdsNow() = persistSeenEventIds()
    @JvmStatic fun runFlushNow() = flushInternal()
    @JvmStatic fun runFlushIfDueTask() = flushInternal()
    @JvmStatic fun runDrainBacklog() = drainBacklog()
    /**
     * These wrappers swallow every exception. A task given to scheduleAtFixedRate that throws is
     * never run again, so catching here keeps later runs alive.
     */
    @JvmStatic fun runFlushIfDue() { runCatching { flushIfDue() } }
    @JvmStatic fun runSessionHeartbeat() { runCatching { sendSessionHeartbeat() } }
    @JvmStatic fun runPersistSeenEventIdsOnInit() { runCatching { persistSeenEventIds() } }
    @JvmStatic fun runDrainBacklogScheduled() { runCatching { drainBacklogScheduled() } }
    /**
     * Both threads are daemon threads, so they never keep the process alive on their own.
     */
    @JvmStatic fun newIoThread(r: Runnable): Thread = Thread(r, "analytics-io").apply { isDaemon = true }
    @JvmStatic fun newSchedulerThread(r: Runnable): Thread = Thread(r, "analytics-scheduler").apply { isDaemon = true }
    /**
     * For example, flushBackoffStep(3) is 4 and flushBackoffStep(20) is 12, while
     * drainBacklogBackoffStep(3) is 4 and drainBacklogBackoffStep(9) is 7.
     */
    @JvmStatic fun flushBackoffStep(failures: Int): Int = minOf(failures, 11) + 1
    @JvmStatic fun drainBacklogBackoffStep(failures: Int): Int = minOf(failures, 6) + 1

    private fun safeLog(message: String) {
        // Any Throwable from logging is swallowed, so a logging failure never aborts track or
        // trackInternal.
        try {
            Log.w(TAG, message)
        } catch (e: Throwable) {
        }
    }

    // 去掉 SENSITIVE_KEYS 中的字段;无敏感字段时原样返回
    private fun sanitize(params: Map<String, Any?>): Map<String, Any?> {
        // When nothing needs removing, the caller's own map is returned unchanged. Only a filtered
        // copy is a new map.
        if (params.isEmpty()) return params
        if (params.keys.any { SENSITIVE_KEYS.contains(it) }) {
            return params.filterKeys { !SENSITIVE_KEYS.contains(it) }
        }
        return params
    }

    @Volatile
    private var nextRetryTimeMs: Long = 0L          // 熔断退避至时间戳
    /**
     * Reset only by a successful flush upload. Each failed flush passes it through
     * AnalyticsIntOperator(1), and the backoff starts at CIRCUIT_BREAKER_THRESHOLD.
     */
    private val consecutiveFailures = AtomicInteger(0)
}
