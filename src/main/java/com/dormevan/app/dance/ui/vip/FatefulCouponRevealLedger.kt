package com.dormevan.app.dance.ui.vip

import android.content.Context

import tb.m_2

/**
 * 本设备按券 id 记录「已拆开过」。
 */
internal object FatefulCouponRevealLedger {
    private const val PREFS = "fateful_coupon_reveal"
    /**
     * One key per coupon, e.g. id abc uses revealed_abc.
     */
    private const val KEY_PREFIX = "revealed_"

    fun hasRevealed(context: Context, couponId: String): Boolean {
        // When m_2.k2 holds for the id, it counts as revealed and markRevealed stores nothing.
        if (m_2.k2(couponId)) return true
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_PREFIX + couponId, false)
    }

    fun markRevealed(context: Context, couponId: String) {
        if (m_2.k2(couponId)) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PREFIX + couponId, true)
            .apply()
    }
}
