/*
 * Formats durations and counts for display; counts from 10000 upward become 万 units, and hot
 * scores and at-least-one counts reuse that path.
 */
package com.dormevan.app.dance.ui.compose.util

import java.util.Locale

fun formatDuration(totalSeconds: Int): String {
    var remaining = totalSeconds
    // Negative totals are clamped, so they format as 00:00.
    if (remaining < 0) remaining = 0
    val hours = remaining / 3600
    val minutes = (remaining % 3600) / 60
    val seconds = remaining % 60
    return if (hours > 0) {
        String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.CHINA, "%02d:%02d", minutes, seconds)
    }
}

fun formatPlayCount(count: Long): String {
    if (count < 10000) return count.toString()
    val wan = count / 10000.0
    // The rounded tenths digit picks the format: 20040 gives (200+5)/10 = 20, tenths 0, printed as
    // 2万; 12345 gives 12, tenths 2, so %.1f prints 1.2万.
    return if ((count / 100 + 5) / 10 % 10 == 0L) {
        String.format(Locale.CHINA, "%d万", (count / 100 + 5) / 100)
    } else {
        String.format(Locale.CHINA, "%.1f万", wan)
    }
}

fun formatHotScore(score: Long): String = formatPlayCount(score)

fun formatPlayCountAtLeastOne(count: Long): String {
    return formatPlayCount(count.coerceAtLeast(1L))
}
