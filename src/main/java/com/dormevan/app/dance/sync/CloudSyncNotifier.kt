package com.dormevan.app.dance.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 云同步状态通知总线：一个内存 Flow，零第三方依赖。
 *
 * 同步引擎在一轮同步结束时把 [isSyncing] 置回 false 并递增 [syncGeneration]，
 * 订阅方据此刷新页面。
 */
object CloudSyncNotifier {
    private val _isSyncing = MutableStateFlow(false)

    /** 当前是否在同步过程中。 */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _syncGeneration = MutableStateFlow(0L)

    /** 每次一轮云同步结束都单调递增的戳记；0 = 本次启动从未完成过一轮。 */
    val syncGeneration: StateFlow<Long> = _syncGeneration.asStateFlow()

    /** 引擎开始一轮云同步（置 [isSyncing] = true）。 */
    @JvmStatic
    fun notifySyncStarted() {
        _isSyncing.value = true
    }

    /**
     * 引擎结束一轮云同步（置 [isSyncing] = false）并递增 [syncGeneration]。
     *
     * 无论 [completed] 取值如何都会递增戳记。
     */
    @JvmStatic
    fun notifySyncCompleted(completed: Boolean) {
        // Cleared before the bump, so subscribers reacting to a new generation already read
        // isSyncing as false.
        _isSyncing.value = false
        // update increments atomically, so concurrent completions each add one; failed rounds
        // count too.
        _syncGeneration.update { it + 1 }
    }

    /** 仅单测用：重置单例状态，避免跨用例泄漏。 */
    @JvmStatic
    internal fun resetForTest() {
        _isSyncing.value = false
        _syncGeneration.value = 0L
    }
}
