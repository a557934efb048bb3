/*
 * Hands out strictly increasing millisecond-based tokens under a lock.
 */
package com.dormevan.app.dance.quota

/**
 * 播放尝试 token 发号器：单调递增。以当前毫秒时间为准，相邻两次调用始终不同，绝不撞号。
 */
internal object PlayAttemptTokens {
    private var last = 0L

    @Synchronized
    fun next(): Long {
        val t = System.currentTimeMillis()
        // For example, last=500 and t=500 gives 501.
        last = if (t > last) t else last + 1
        return last
    }
}
