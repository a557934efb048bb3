/*
 * Allows at most one impression report per throttle window, tracked in one process-wide timestamp
 * under a lock.
 */
package com.dormevan.app.dance.promo

/** 冷启动曝光节流。 */
object PromoImpressionThrottle {
  @Volatile
  private var lastGrantedMs: Long = Long.MIN_VALUE

  /**
   * 请求曝光上报许可。
   * - 首次请求：始终允许
   * - throttleSeconds <= 0：首次之后一律拒绝
   * - 两次上报间隔不足配置秒数：拒绝（返回 false）
   */
  fun tryAcquire(nowMs: Long, throttleSeconds: Int): Boolean =
    synchronized(this) {
      // Long.MIN_VALUE means nothing has been granted yet.
      if (lastGrantedMs == Long.MIN_VALUE) {
        lastGrantedMs = nowMs
        return true
      }
      if (throttleSeconds <= 0) return false
      // With 30 seconds and a grant at 1000 ms, nowMs must reach 31000.
      val intervalMs = throttleSeconds * 1000L
      if (nowMs - lastGrantedMs < intervalMs) return false
      lastGrantedMs = nowMs
      true
    }

  fun resetForTest() {
    synchronized(this) {
      lastGrantedMs = Long.MIN_VALUE
    }
  }
}
