package com.dormevan.app.dance.identity

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.dormevan.app.dance.network.IdentityApiService

/**
 * 匿名身份 repo
 *
 * 单例模式 + SharedPreferences 残存，负责设备身份（anonymousUserId + deviceToken）：
 * - 首次启动：用设备指纹注册设备 → 残存 anonymousUserId 与 device_token
 * - 热启动：从 SharedPreferences 复用、不再调网络
 * - 心跳：失败静默
 * - 收到 error_code 9103 后重新注册（带防抖）
 *
 * 网络调用走 [com.dormevan.app.dance.network.IdentityApiService]，
 * 此处只做残存、缓存与业务逻辑。
 */
class AnonymousIdentityRepository private constructor(private val context: Context) {

    companion object {
        private const val TAG = "AnonymousIdentity"
        private const val PREFS_NAME = "device_identity"
        private const val KEY_ANON_ID = "anonymous_user_id"
        private const val KEY_DEVICE_TOKEN = "device_token"
        private const val KEY_SAVED_AT = "saved_at"

        /**
         * 9103 响应后重注册的最小间隔（毫秒），防止反复重注册。
         */
        private const val MIN_RE_REGISTER_INTERVAL_MS = 60_000L

        @Volatile
        private var instance: AnonymousIdentityRepository? = null

        @JvmStatic
        fun getInstance(context: Context): AnonymousIdentityRepository {
            // Double-checked locking: @Volatile makes the unlocked read see a fully built
            // instance, and the second check inside the lock stops two threads from creating two
            // instances.
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton never holds an Activity;
                // contexts passed by later callers are ignored.
                instance ?: AnonymousIdentityRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * 测试辅助：清空单例缓存。
         */
        @JvmStatic
        fun resetForTest() {
            synchronized(this) {
                // The next getInstance builds a fresh object with an empty cache that reloads from
                // SharedPreferences; the stored identity itself is not cleared.
                instance = null
            }
        }
    }

    private val prefs: SharedPreferences = context
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Volatile
    private var cachedIdentity: StoredIdentity? = null

    /**
     * 上次 9103 重注册的时刻（毫秒）。
     *
     * 用于 [reRegisterAfterRejection] 的防抖：距离上次重注册不足
     * [MIN_RE_REGISTER_INTERVAL_MS] 时直接跳过。
     * 0 = 从未触发，第一次触发无条件通过。
     */
    @Volatile
    private var lastReRegisterAt: Long = 0L

    /**
     * 检查是否已注册，未注册则自动注册。
     *
     * 同步方法；由调用方在 IO 线程调用。
     *
     * 流程：
     * 1. 已有残存身份（anonymousUserId + deviceToken）→ 直接返回
     * 2. 否则调网络注册：
     *    - 成功 → 残存 anonymousUserId + deviceToken → 返回 StoredIdentity
     *    - 失败 → 吞异常并打日志，返回 null
     *
     * @param api 身份相关 HTTP 包装
     * @param fingerprint 设备指纹采集结果
     * @return 当前残存的身份（已存在或新创建），创建失败时返回 null
     */
    @Synchronized
    fun registerIfNeeded(
        api: IdentityApiService,
        fingerprint: DeviceFingerprint,
    ): StoredIdentity? {
        // 快速路径：已有身份直接返回
        current()?.let { return it }

        // The instance lock is held across the network call, so other synchronized callers wait
        // until it returns, including current() on an empty cache.
        return try {
            val response = api.registerDeviceSync(fingerprint)
            if (response != null) {
                save(response)
                Log.i(TAG, "device registered: anon=${response.anonymousUserId} isNew=${response.isNew}")
                // This is the cache that save() just set, so the caller gets the new identity
                // without another prefs read.
                cachedIdentity
            } else {
                Log.w(TAG, "device register returned null body")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "device register failed", e)
            null
        }
    }

    /**
     * 心跳。失败静默，token 为空跳过。
     */
    fun heartbeat(api: IdentityApiService, appVersion: String) {
        // No stored token means no registered device, so no request is sent.
        val t = token().takeIf { it.isNotEmpty() } ?: return
        try {
            api.heartbeatSync(deviceToken = t, appVersion = appVersion)
        } catch (e: Exception) {
            Log.w(TAG, "heartbeat failed (ignored)", e)
        }
    }

    /**
     * 9103 重注册 —— 旧 device_token 已被后端拒绝。
     *
     * 与 [registerIfNeeded] 为同一次注册调用，但不检查已有身份，save 时覆盖 anon+token。
     *
     *  - 同步阻塞：单次网络调用（IO 线程调用）。
     *  - 防抖：距上次重注册未满 [MIN_RE_REGISTER_INTERVAL_MS] 时跳过。
     *  - body 为 null 时不写 token、保留旧值、返回 null。
     *
     * 失败（网络等异常）时吞异常、保留旧值、返回 null。
     *
     * @param api 身份相关 HTTP 包装
     * @param fingerprint 设备指纹
     * @return 新残存身份；跳过/失败时返回 null
     */
    @Synchronized
    fun reRegisterAfterRejection(
        api: IdentityApiService,
        fingerprint: DeviceFingerprint,
    ): StoredIdentity? {
        val now = System.currentTimeMillis()
        // 1 分钟防抖
        if (lastReRegisterAt != 0L && now - lastReRegisterAt < MIN_RE_REGISTER_INTERVAL_MS) {
            Log.d(TAG, "re-register throttled (${now - lastReRegisterAt}ms < ${MIN_RE_REGISTER_INTERVAL_MS}ms)")
            return null
        }
        // This is stamped before the request, so a failed or null-body attempt also uses up the
        // window.
        lastReRegisterAt = now

        return try {
            val response = api.registerDeviceSync(fingerprint)
            if (response != null) {
                save(response)
                Log.i(TAG, "device re-registered after 9103: anon=${response.anonymousUserId} isNew=${response.isNew}")
                cachedIdentity
            } else {
                Log.w(TAG, "re-register returned null body, keep stale identity")
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "re-register failed, keep stale identity", e)
            null
        }
    }

    /**
     * 取当前 anonymousUserId（业务数据归属键用）。
     *
     * @return anonymousUserId；未注册返回空串
     */
    fun anonymousUserId(): String = current()?.anonymousUserId ?: ""

    /**
     * 取当前 deviceToken。
     *
     * @return deviceToken；未注册返回空串
     */
    fun token(): String = current()?.deviceToken ?: ""

    /**
     * 取当前完整身份（不做任何网络调用；未注册返回 null）。
     *
     * 线程安全：使用 volatile 缓存避免反复读 SharedPreferences。
     * anonymousUserId、deviceToken 任一缺失 → null。
     */
    fun current(): StoredIdentity? {
        // Volatile fast path
        cachedIdentity?.let { return it }

        // This uses the same lock as the synchronized methods. The second check covers a thread
        // that filled the cache while this one waited.
        synchronized(this) {
            cachedIdentity?.let { return it }

            // Both keys are required. If either is missing, nothing is cached and each later call
            // reads prefs again.
            val anonymousUserId = prefs.getString(KEY_ANON_ID, null) ?: return null
            val deviceToken = prefs.getString(KEY_DEVICE_TOKEN, null) ?: return null

            // This is 0 when the key was never written.
            val savedAt = prefs.getLong(KEY_SAVED_AT, 0L)
            val identity = StoredIdentity(
                anonymousUserId = anonymousUserId,
                deviceToken = deviceToken,
                savedAt = savedAt,
            )
            cachedIdentity = identity
            return identity
        }
    }

    /**
     * 持久化新身份。
     *
     * 一次提交双字段，并同步刷新 [cachedIdentity] 内存缓存，保证 save 之后 current() 立即可见新值。
     */
    private fun save(response: DeviceRegisterResponse) {
        val now = System.currentTimeMillis()
        // One editor writes all three keys together. apply() updates the in-memory map at once and
        // writes to disk in the background.
        prefs.edit()
            .putString(KEY_ANON_ID, response.anonymousUserId)
            .putString(KEY_DEVICE_TOKEN, response.deviceToken)
            .putLong(KEY_SAVED_AT, now)
            .apply()
        // After a 9103 re-register, this replaces the stale cached identity, so current() returns
        // the new pair immediately.
        cachedIdentity = StoredIdentity(response.anonymousUserId, response.deviceToken, now)
    }

}
