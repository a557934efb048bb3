/*
 * Gives a coupon's remaining time as Compose state that a coroutine recomputes about once a second
 * from the wall clock, while computeRemaining chooses between the parsed expiry and the
 * countdownSeconds fallback.
 */
@file:JvmName("FatefulCouponCountdownKt")

package com.dormevan.app.dance.ui.vip

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

import com.dormevan.app.dance.model.VipCouponInfo

import kotlinx.coroutines.delay

/**
 * 以绝对过期时间为准动态倒计时（每秒重算，不拉接口）。
 * - expiresAt 可解析：按 [FatefulCouponCountdown.remainingSeconds] 计算，过期后一直为 0。
 * - 无法解析：退回 countdownSeconds（不小于 0），并标记为 approximate。
 */
@Composable
internal fun rememberCouponRemaining(info: VipCouponInfo?): State<CouponRemaining> {
    // Lets the running loop read the newest info without restarting when only fields other than id
    // change.
    val latest by rememberUpdatedState(info)
    val id = info?.id
    // Keyed by id, so a different coupon gets new state filled at once and never shows the
    // previous coupon's time.
    val state = remember(id) { mutableStateOf(computeRemaining(info, System.currentTimeMillis())) }
    // The loop restarts when id changes and is cancelled when it leaves composition, and that
    // cancellation at delay is what ends the otherwise endless loop.
    LaunchedEffect(id) {
        while (true) {
            state.value = computeRemaining(latest, System.currentTimeMillis())
            delay(1_000)
        }
    }
    return state
}

private fun computeRemaining(coupon: VipCouponInfo?, nowMillis: Long): CouponRemaining {
    if (coupon == null) return CouponRemaining(0L, approximate = false)
    val expiresAtMs = FatefulCouponCountdown.parseExpiresAtMillis(coupon.expiresAt)
    return if (expiresAtMs != null) {
        CouponRemaining(
            seconds = FatefulCouponCountdown.remainingSeconds(expiresAtMs, nowMillis),
            approximate = false,
        )
    } else {
        // expiresAt 无法解析：用 countdownSeconds 兜底展示。
        val initial = coupon.countdownSeconds.coerceAtLeast(0L)
        // This value does not tick down: each pass returns the same countdownSeconds until the
        // info itself changes.
        CouponRemaining(initial, approximate = true)
    }
}
