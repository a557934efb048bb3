/*
 * Keeps a per-device flag for each coupon id in private SharedPreferences; hasRevealed reads it
 * and markRevealed writes it, so a coupon reads as revealed only after markRevealed has run for
 * it.
 */
package com.dormevan.app.dance.ui.vip

import android.content.Context

/**
 * 本设备按券 id 记录「已拆开过」。
 */
internal object FatefulCouponRevealLedger {
    private const val PREFS = "fateful_coupon_reveal"
    private const val KEY_PREFIX = "revealed_"

    fun hasRevealed(context: Context, couponId: String): Boolean {
        // A blank id, it counts as revealed and markRevealed stores nothing.
        if (couponId.isBlank()) return true
        // An id that was never marked reads as false.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_PREFIX + couponId, false)
    }

    fun markRevealed(context: Context, couponId: String) {
        if (couponId.isBlank()) return
        // apply() updates the in-memory copy at once and writes to disk later, so a hasRevealed
        // call right after this one already returns true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PREFIX + couponId, true)
            .apply()
    }
}
