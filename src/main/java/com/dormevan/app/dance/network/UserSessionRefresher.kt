/*
 * Starts at most one profile refresh at a time and writes the result into UserManager. Login is
 * checked both before the request and after it returns.
 */
package com.dormevan.app.dance.network

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 进程级「用户资料续刷」入口。
 *
 * 关键约束：
 *  1. 仅已登录且有 Bearer 才发网络；防止 token 已被清理仍把资料写回。
 *  2. 同时只允许一个在途请求；多次触发只生一次网络。
 *  3. 网络失败/业务失败**不**主动登出。
 *  4. 网络成功后再次 `isLoggedIn()` 兜底，已登出则绝不回写。
 *  5. 本类只更新 UserManager。
 */
object UserSessionRefresher {
    private const val TAG = "UserSessionRefresher"

    // 同一进程只允许一个在途刷新；CAS 成功才放行网络。
    private val inFlight = AtomicBoolean(false)

    @JvmStatic
    @JvmOverloads
    fun refreshNow(refresher: UserProfileRefresher = RemoteUserProfileRefresher()) {
        val userManager = UserManager.getInstance()
        if (!userManager.isLoggedIn()) return
        val bearer = userManager.bearer() ?: return
        // Only the caller that flips the flag from false to true proceeds; other callers return
        // until the callback clears it.
        if (!inFlight.compareAndSet(false, true)) {
            Log.d(TAG, "已有资料刷新在途，本次跳过")
            return
        }
        // The flag is cleared before the result is inspected, so a null result also frees the next
        // refresh.
        refresher.refresh(bearer) { latest ->
            inFlight.set(false)
            if (latest == null) return@refresh
            // 二次校验：刚回来时账号可能已清理，绝不回写。
            if (!userManager.isLoggedIn()) return@refresh
            userManager.updateUser(latest)
        }
    }

    internal fun resetForTest() {
        inFlight.set(false)
    }
}
