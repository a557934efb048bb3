@file:JvmName("StartupPhaseKt")

package com.dormevan.app.dance.ui.startup

/**
 * 根据当前加载状态得出启动屏阶段：
 * - 已被关闭 -> [StartupPhase.Ready]；
 * - 尚未完成首次加载，或正在加载 -> [StartupPhase.Loading]；
 * - 有错误信息 -> [StartupPhase.Failed]；
 * - 其余情况 -> [StartupPhase.Ready]。
 *
 * @param hasCompletedInitialLoad 是否已完成首次加载。
 * @param isLoading 是否正在加载。
 * @param errorMessage 错误信息，没有错误时为 null。
 * @param dismissed 启动屏是否已被关闭。
 */
fun resolveStartupPhase(
    hasCompletedInitialLoad: Boolean,
    isLoading: Boolean,
    errorMessage: String?,
    dismissed: Boolean,
): StartupPhase =
    when {
        // Order matters: dismissed wins even while loading, and loading is checked before the
        // error.
        dismissed -> StartupPhase.Ready
        !hasCompletedInitialLoad || isLoading -> StartupPhase.Loading
        // A stale errorMessage during a reload still yields Loading until isLoading is false.
        errorMessage != null -> StartupPhase.Failed
        else -> StartupPhase.Ready
    }
