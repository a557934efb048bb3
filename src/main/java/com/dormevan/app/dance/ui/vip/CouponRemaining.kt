package com.dormevan.app.dance.ui.vip

/**
 * 倒计时快照：[seconds] 为剩余秒数；[approximate] 为 true 时表示过期时间无法解析，
 * 秒数取自 countdownSeconds 兜底。
 */
internal data class CouponRemaining(val seconds: Long, val approximate: Boolean) {
    /** 剩余秒数不大于 0 即视为已过期。 */
    val expired: Boolean get() = seconds <= 0L
    /**
     * Negative seconds are shown as 00时00分00秒, never with a minus sign.
     */
    val text: String get() = FatefulCouponCountdown.format(seconds)
}
