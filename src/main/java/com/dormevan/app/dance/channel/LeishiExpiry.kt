/*
 * Decides whether an expiry string that starts with a date is still active at a given time. It
 * uses the default Calendar instance, so the device time zone applies.
 */
package com.dormevan.app.dance.channel

import java.util.Calendar

/**
 * expireTime 按「自然日」计：最后一天仍有效，次日起失效。
 */
object LeishiExpiry {
    @JvmStatic
    @JvmOverloads
    fun isActive(expireTime: String?, nowMillis: Long = System.currentTimeMillis()): Boolean {
        if (expireTime.isNullOrBlank()) return false
        return try {
            // Year, month and day are taken by position from characters 0-3, 5-6 and 8-9, and the
            // separators are not checked. Input that is too short or not numeric throws, and the
            // catch turns that into false.
            val part = expireTime.trim().take(10)
            val y = part.substring(0, 4).toInt()
            val mo = part.substring(5, 7).toInt()
            val d = part.substring(8, 10).toInt()
            val cal = Calendar.getInstance()
            cal.set(y, mo - 1, d, 23, 59, 59)
            cal.set(Calendar.MILLISECOND, 999)
            nowMillis <= cal.timeInMillis
        } catch (_: Exception) {
            false
        }
    }
}
