/*
 * Turns a count of seconds into hour, minute and second text, and works out seconds left before an
 * absolute expiry, keeping no clock or state of its own.
 */
package com.dormevan.app.dance.ui.vip

import com.dormevan.app.dance.model.parseCouponExpiresAtMillis

import java.util.Locale

/**
 * 缘分券倒计时纯逻辑：格式化剩余时间 + 基于 expiresAt 计算剩余秒数。
 */
internal object FatefulCouponCountdown {

    fun format(seconds: Long): String {
        // Negative input prints as all zeros, and hours are not capped: 90061 seconds gives
        // 25时01分01秒.
        val safe = if (seconds < 0L) 0L else seconds
        val h = safe / 3600
        val m = (safe % 3600) / 60
        val s = safe % 60
        return String.format(Locale.US, "%02d时%02d分%02d秒", h, m, s)
    }

    /** expiresAt 毫秒时间戳；无法解析为 null（由 [rememberCouponRemaining] 托底到 countdownSeconds）。 */
    fun parseExpiresAtMillis(raw: String?): Long? = parseCouponExpiresAtMillis(raw)

    /** 按绝对过期时间计算剩余秒数；已过期为 0（不会变负）。 */
    fun remainingSeconds(expiresAtMillis: Long, nowMillis: Long): Long {
        val ms = expiresAtMillis - nowMillis
        // Integer division drops partial seconds, so 1999 ms left gives 1.
        return if (ms > 0L) ms / 1000L else 0L
    }
}
