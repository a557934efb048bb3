/*
 * Turns an ISO-8601 timestamp into a short Chinese date label: parseUtcMillis tries each pattern
 * in turn, then format compares that instant's calendar day with now in the given zone. The label
 * is HH:mm for today, 昨天 HH:mm for yesterday, M月d日 within the current year and y年M月d日 otherwise,
 * and blank or unparseable input gives an empty string.
 */
package com.dormevan.app.dance.ui.player.screen

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object CommentTimeFormatter {
    private val TIME_PATTERNS = listOf(
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    )

    fun format(iso: String, nowMillis: Long = System.currentTimeMillis(), zone: TimeZone = TimeZone.getDefault(),): String {
        val timeMs = parseUtcMillis(iso) ?: return ""
        val locale = Locale.US
        val cal = Calendar.getInstance(zone, locale).apply { timeInMillis = timeMs }
        val today = Calendar.getInstance(zone, locale).apply { timeInMillis = nowMillis }
        // Subtracting a day from a clone leaves today untouched and rolls over the year, so a now
        // on January 1 makes yesterday December 31 of the prior year.
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        val hhmm = SimpleDateFormat("HH:mm", locale).apply { timeZone = zone }.format(Date(timeMs))
        val md = "${cal.get(Calendar.MONTH) + 1}月${cal.get(Calendar.DAY_OF_MONTH)}日"
        return when {
            sameCalendarDay(cal, today) -> hhmm
            sameCalendarDay(cal, yesterday) -> "昨天 $hhmm"
            cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> md
            else -> "${cal.get(Calendar.YEAR)}年${cal.get(Calendar.MONTH) + 1}月${cal.get(Calendar.DAY_OF_MONTH)}日"
        }
    }

    // 把超过 3 位的小数截断到毫秒，避免 SimpleDateFormat 的 SSS 把多余位数当作毫秒值读入。
    private val FRACTION_OVERFLOW = Regex("\\.(\\d{3})\\d+",)

    private fun parseUtcMillis(iso: String): Long? {
        if (iso.isBlank()) {
            return null
        }
        // For example ".123456+08:00" becomes ".123+08:00", which the third pattern can read.
        val normalized = iso.replace(FRACTION_OVERFLOW, ".$1",)
        for (p in TIME_PATTERNS) {
            try {
                val parsed = SimpleDateFormat(p, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC",)
                }.parse(normalized,) ?: continue
                return parsed.time
            } catch (_: ParseException) {
                // 有序尝试下一个格式，全败才返回 null
            }
        }
        return null
    }

    /**
     * Year plus day-of-year identifies a day, and both calendars come from the same zone because
     * format builds them with it.
     */
    private fun sameCalendarDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
