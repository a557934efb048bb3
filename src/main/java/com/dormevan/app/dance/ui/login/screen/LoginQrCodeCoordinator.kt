/*
 * Keeps one login QR code per process, stores it in SharedPreferences, and pushes snapshots of its
 * state to attached observers. attach and refresh run ensureSession. ensureSession either marks
 * the login confirmed, reuses a stored record, or asks the gateway for a new code. Once a record
 * exists, two timer loops run: one polls every 2.5 s and one republishes every second for the
 * countdown. Poll answers move the state to scanned, expired (which creates a new code) or
 * confirmed (which calls completeLogin). All mutable state is guarded by the instance monitor, and
 * a generation counter plus per-request ids make invalidate discard late callbacks.
 */
package com.dormevan.app.dance.ui.login.screen

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.provider.Settings
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.model.QrcodeData
import com.dormevan.app.dance.model.QrcodeStatus
import com.dormevan.app.dance.model.UserInfo
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.sync.CloudSyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * nowMillis stamps creation and expiry and drives the countdown, while elapsedMillis only
 * throttles polls. The default scope runs the timer loops on the main thread under a
 * SupervisorJob, so a failure in one loop does not cancel the other.
 */
class LoginQrCodeCoordinator(
    private val gateway: LoginQrCodeGateway,
    private val preferences: SharedPreferences,
    private val deviceKey: String,
    private val environmentKey: String,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate,
    ),
    private val onLogin: (String, UserInfo, String) -> Unit,
    private val isLoggedIn: () -> Boolean,
    private val elapsedMillis: () -> Long = nowMillis,
) {
    companion object {
        private const val PREFS = "login_qrcode_singleton"
        private const val KEY_DEVICE = "device"
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_SCENE = "scene"
        private const val KEY_BASE64 = "qrcode_base64"
        private const val KEY_CREATED_AT = "created_at"
        private const val KEY_EXPIRES_AT = "expires_at"
        /**
         * Used both as the delay between poll loop iterations and as the minimum gap pollOnce
         * enforces between any two polls.
         */
        private const val POLL_INTERVAL_MS = 2_500L

        @Volatile
        private var applicationInstance: LoginQrCodeCoordinator? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized keeps concurrent first callers from creating two
         * coordinators.
         */
        fun forApplication(application: Application): LoginQrCodeCoordinator =
            applicationInstance ?: synchronized(Companion) {
                applicationInstance ?: createProduction(application).also {
                    applicationInstance = it
                }
            }

        private fun createProduction(application: Application): LoginQrCodeCoordinator {
            // Any failure or null while reading the id yields an empty device key instead of
            // aborting construction.
            val androidId = try {
                Settings.Secure.getString(
                    application.contentResolver,
                    Settings.Secure.ANDROID_ID,
                ).orEmpty()
            } catch (_: Exception) {
                ""
            }
            // elapsedRealtime is monotonic, so poll throttling is unaffected by wall-clock
            // changes.
            return productionLoginCoordinator(
                gateway = RemoteLoginQrCodeGateway(RemoteDataSource()),
                preferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE),
                deviceKey = androidId,
                environmentKey = "https://dance-pre.example/",
                session = UserManagerLoginSession,
                track = { name, properties -> Analytics.track(name, properties) },
                afterLogin = {
                    CloudSyncManager.getInstance(application).onLoginSuccess()
                },
                elapsedMillis = SystemClock::elapsedRealtime,
            )
        }
    }

    // A linked set holds each observer once and notifies observers in attach order.
    private val observers = linkedSetOf<LoginQrCodeObserver>()
    // invalidate increments the generation; each callback captures it and drops its result if the
    // value has changed since.
    private var generation = 0L
    // Shared id source for create and poll calls. createRequest and pollRequest hold the id of the
    // call in flight, or null, which also limits each kind to one call at a time.
    private var nextRequest = 0L
    private var createRequest: Long? = null
    private var pollRequest: Long? = null
    // Elapsed-clock time when the last poll was sent, compared against POLL_INTERVAL_MS.
    private var lastPollAt: Long? = null
    // Loaded from preferences at construction, so a code created earlier survives a process
    // restart.
    private var record = readRecord()
    private var qrState: QrcodeLoginState = QrcodeLoginState.Pending
    private var errorMessage: String? = null
    private var pollJob: Job? = null
    private var countdownJob: Job? = null

    // The observer is added before ensureSession runs, because ensureSession does nothing while no
    // observer is attached.
    @Synchronized
    fun attach(observer: LoginQrCodeObserver) {
        observers += observer
        ensureSession()
    }

    @Synchronized
    fun detach(observer: LoginQrCodeObserver) {
        observers -= observer
        // Only the timers stop when the last observer leaves. A request already in flight still
        // completes and updates state, but pollOnce will not start new polls.
        if (observers.isEmpty()) stopTimers()
    }

    @Synchronized
    fun isAuthenticated(): Boolean = isLoggedIn()

    @Synchronized
    fun refresh() {
        ensureSession()
    }

    // invalidate runs first so pending callbacks are ignored and the stored code is dropped.
    // onLogin is skipped when a session already exists, so a repeated confirmation does not log in
    // twice.
    @Synchronized
    fun completeLogin(token: String, user: UserInfo, method: String) {
        invalidate()
        if (!isLoggedIn()) onLogin(token, user, method)
        qrState = QrcodeLoginState.Confirmed
        errorMessage = null
        publish()
    }

    private fun ensureSession() {
        if (observers.isEmpty()) return
        if (isLoggedIn()) {
            invalidate()
            qrState = QrcodeLoginState.Confirmed
            publish()
            return
        }
        // When no session exists any more, a leftover Confirmed state goes back to Pending so the
        // code is shown again.
        if (qrState == QrcodeLoginState.Confirmed) qrState = QrcodeLoginState.Pending
        // A record from another device or environment, with blank fields, or with a non-positive
        // lifetime is discarded, which leaves record null and leads to requestCreate.
        if (
            record?.let {
                it.deviceKey != deviceKey ||
                    it.environmentKey != environmentKey ||
                    it.scene.isBlank() ||
                    it.qrcodeBase64.isBlank() ||
                    it.expiresAtMillis <= it.createdAtMillis
            } == true
        ) invalidate()
        if (record == null) {
            requestCreate()
        } else {
            publish()
            startTimers()
            // A consistent record may still fail isReusable by time. For example, with createdAt
            // 1000, expiresAt 61000 and now 70000, the record is shown and polled at once, so a
            // server answer of expired triggers a new code.
            if (!record!!.isReusable(deviceKey, environmentKey, nowMillis())) pollOnce()
        }
    }

    private fun requestCreate() {
        // While a create is already in flight or nobody is watching, the current state is only
        // republished.
        if (createRequest != null || observers.isEmpty()) {
            publish()
            return
        }
        qrState = QrcodeLoginState.Pending
        errorMessage = null
        // The request id and generation are captured so the callback can tell whether it is still
        // the current request.
        val id = ++nextRequest
        val currentGeneration = generation
        // Expiry is measured from when the request was sent. For example, createdAt 10000 with
        // expireSeconds 120 gives expiresAt 130000.
        val createdAt = nowMillis()
        createRequest = id
        // Publishing here shows isLoading as true while the request is in flight.
        publish()
        gateway.create(
            deviceKey = deviceKey,
            callback = object : RemoteDataSource.DataCallback<QrcodeData> {
                override fun onSuccess(data: QrcodeData) = synchronized(this@LoginQrCodeCoordinator) {
                    // Ignore answers to requests that were superseded or invalidated meanwhile
                    if (createRequest != id || currentGeneration != generation) return@synchronized
                    createRequest = null
                    val scene = data.scene
                    val image = data.qrcodeBase64
                    // A missing scene or image, or a non-positive lifetime, counts as a failure.
                    // createRequest is already cleared, so a later refresh can retry.
                    if (scene.isNullOrBlank() || image.isNullOrBlank() || data.expireSeconds <= 0) {
                        errorMessage = "创建二维码失败，请重试"
                        publish()
                        return@synchronized
                    }
                    val next = LoginQrCodeRecord(
                        deviceKey = deviceKey,
                        environmentKey = environmentKey,
                        scene = scene,
                        qrcodeBase64 = image,
                        createdAtMillis = createdAt,
                        expiresAtMillis = createdAt + data.expireSeconds * 1_000L,
                    )
                    // The record is kept in memory and in preferences before the timers start, so
                    // polling always has a scene.
                    record = next
                    writeRecord(next)
                    errorMessage = null
                    publish()
                    startTimers()
                }

                override fun onError(message: String) = synchronized(this@LoginQrCodeCoordinator) {
                    if (createRequest == id && currentGeneration == generation) {
                        createRequest = null
                        errorMessage = message
                        publish()
                    }
                }
            },
        )
    }

    // Each loop starts only if it is not already running, so repeated calls never stack duplicate
    // loops.
    private fun startTimers() {
        if (observers.isEmpty()) return
        if (pollJob?.isActive != true) {
            pollJob = scope.launch {
                while (isActive) {
                    delay(POLL_INTERVAL_MS)
                    synchronized(this@LoginQrCodeCoordinator) { pollOnce() }
                }
            }
        }
        if (countdownJob?.isActive != true) {
            countdownJob = scope.launch {
                while (isActive) {
                    delay(1_000)
                    // The countdown republishes every second so remainingSeconds ticks down
                    // without new server data.
                    synchronized(this@LoginQrCodeCoordinator) { publish() }
                }
            }
        }
    }

    private fun stopTimers() {
        pollJob?.cancel()
        pollJob = null
        countdownJob?.cancel()
        countdownJob = null
    }

    // Nothing happens without a record, without observers, or while a poll is in flight.
    private fun pollOnce() {
        val scene = record?.scene ?: return
        if (observers.isEmpty() || pollRequest != null) return
        val elapsed = elapsedMillis()
        // Throttle: after a poll at 10000, a call at 11000 is skipped (1000 < 2500), while a call
        // at 12600 sends a poll.
        if (lastPollAt?.let { elapsed - it < POLL_INTERVAL_MS } == true) return
        lastPollAt = elapsed
        val id = ++nextRequest
        val currentGeneration = generation
        pollRequest = id
        gateway.poll(
            scene = scene,
            callback = object : RemoteDataSource.DataCallback<QrcodeStatus> {
                override fun onSuccess(data: QrcodeStatus) = synchronized(this@LoginQrCodeCoordinator) {
                    // Results are also dropped when the record was replaced by one with a
                    // different scene.
                    if (
                        pollRequest != id ||
                        currentGeneration != generation ||
                        record?.scene != scene
                    ) {
                        return@synchronized
                    }
                    pollRequest = null
                    // Any status other than these four is ignored, but pollRequest is already
                    // cleared, so the next tick polls again.
                    when (data.status) {
                        "confirmed" -> {
                            val token = data.token
                            val user = data.user
                            // A confirmation without a token or user discards the code and shows
                            // Expired with a message. Unlike the expired branch, no new code is
                            // requested here.
                            if (token.isNullOrBlank() || user == null) {
                                invalidate()
                                qrState = QrcodeLoginState.Expired
                                errorMessage = "登录确认信息不完整，请重新获取二维码"
                                publish()
                            } else completeLogin(token, user, "qrcode")
                        }
                        "scanned" -> {
                            qrState = QrcodeLoginState.Scanned
                            errorMessage = null
                            publish()
                        }
                        "expired" -> {
                            invalidate()
                            qrState = QrcodeLoginState.Expired
                            publish()
                            // A fresh code is requested immediately, but only if someone is still
                            // watching.
                            if (observers.isNotEmpty()) requestCreate()
                        }
                        "pending" -> {
                            errorMessage = null
                            publish()
                        }
                    }
                }

                // A failed poll only clears the in-flight marker and reports an analytics event.
                // State and errorMessage stay unchanged, and the next timer tick retries.
                override fun onError(message: String) = synchronized(this@LoginQrCodeCoordinator) {
                    if (pollRequest == id && currentGeneration == generation) {
                        pollRequest = null
                        Analytics.track(
                            "auth_login_anomaly",
                            mapOf(
                                "anomaly_type" to "poll_failure",
                                "login_method" to "qrcode",
                                "risk_level" to "low",
                                "action_taken" to "retry",
                                "error_message" to message,
                            ),
                        )
                    }
                }
            },
        )
    }

    // Bumping the generation makes every outstanding callback stale. The request markers, timers
    // and stored record are all reset as well.
    private fun invalidate() {
        generation++
        createRequest = null
        pollRequest = null
        stopTimers()
        clearCache()
    }

    private fun clearCache() {
        record = null
        // clear() removes every key in the given preferences, not just the record keys.
        preferences.edit().clear().apply()
    }

    private fun publish() {
        val snapshot = LoginQrCodeSnapshot(
            record = record,
            state = qrState,
            remainingSeconds = record?.remainingSeconds(nowMillis()) ?: 0,
            isLoading = createRequest != null,
            errorMessage = errorMessage,
        )
        // Observers are iterated over a copy, so one that detaches during its callback cannot
        // disturb the loop.
        observers.toList().forEach { it.onSnapshot(snapshot) }
    }

    // The record exists only if the scene key is present. Other missing keys become empty strings
    // or 0, which ensureSession then rejects. A ClassCastException from a key holding another type
    // wipes the preferences and yields no record.
    private fun readRecord(): LoginQrCodeRecord? = try {
        if (!preferences.contains(KEY_SCENE)) null
        else LoginQrCodeRecord(
            deviceKey = preferences.getString(KEY_DEVICE, "").orEmpty(),
            environmentKey = preferences.getString(KEY_ENVIRONMENT, "").orEmpty(),
            scene = preferences.getString(KEY_SCENE, "").orEmpty(),
            qrcodeBase64 = preferences.getString(KEY_BASE64, "").orEmpty(),
            createdAtMillis = preferences.getLong(KEY_CREATED_AT, 0L),
            expiresAtMillis = preferences.getLong(KEY_EXPIRES_AT, 0L),
        )
    } catch (_: ClassCastException) {
        preferences.edit().clear().apply()
        null
    }

    private fun writeRecord(value: LoginQrCodeRecord) {
        // apply() commits the edit in memory at once and writes to disk asynchronously.
        preferences.edit()
            .putString(KEY_DEVICE, value.deviceKey)
            .putString(KEY_ENVIRONMENT, value.environmentKey)
            .putString(KEY_SCENE, value.scene)
            .putString(KEY_BASE64, value.qrcodeBase64)
            .putLong(KEY_CREATED_AT, value.createdAtMillis)
            .putLong(KEY_EXPIRES_AT, value.expiresAtMillis)
            .apply()
    }
}
