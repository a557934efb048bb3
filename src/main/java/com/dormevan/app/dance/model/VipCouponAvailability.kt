/*
 * Decides whether a coupon is usable at a given instant by combining its own availability flag
 * with an expiry read from its text timestamp. Parsing tries a fixed list of date patterns in
 * order and returns the epoch milliseconds of the first pattern that parses.
 */
package com.dormevan.app.dance.model

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun VipCouponInfo.isAvailableAt(nowMillis: Long): Boolean {
    if (!isAvailable) return false
    // A blank or unparseable expiry never blocks use: the coupon then counts as available.
    val expiresAtMillis = parseCouponExpiresAtMillis(expiresAt) ?: return true
    // Expiry is exclusive, so at exactly the expiry millisecond the coupon is unavailable.
    return nowMillis < expiresAtMillis
}

fun parseCouponExpiresAtMillis(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null
    COUPON_TIME_PATTERNS.forEach { pattern ->
        val formatter = SimpleDateFormat(pattern, Locale.US).apply {
            // Only matters for the literal 'Z' pattern; the XXX patterns take their zone from the
            // offset in the text.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        try {
            // A null result falls through to the next pattern
            formatter.parse(raw)?.let { return it.time }
        } catch (_: ParseException) {
        }
    }
    return null
}

private val COUPON_TIME_PATTERNS = listOf(
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss'Z'",
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
)
