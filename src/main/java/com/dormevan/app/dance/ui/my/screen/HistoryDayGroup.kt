/*
 * Splits play history into sections, one for each run of adjacent records that share a calendar
 * year and day-of-year. Each finished run goes to flushGroup, which labels it through
 * resolveBucket and resolveLabel, using the daysBetween distance from its first record to
 * nowMillis. Nothing sorts the list, so a day that recurs later forms a second section.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.PlayRecordInfo
import java.util.Calendar
import java.util.Locale

/**
 * 把「最近播放」按自然日切片成日期分组（相邻且同一自然日的记录归为一组）。
 *
 * 标签：7 天内粗粒度（今天 / 昨天 / 周X），更早的精确到「XX月XX日」（同年省年份）。
 */
fun groupHistoryByDay(records: List<PlayRecordInfo>, nowMillis: Long): List<HistoryDaySection> {
    if (records.isEmpty()) return emptyList()
    val nowCal = Calendar.getInstance().apply { timeInMillis = nowMillis }
    val sections = mutableListOf<HistoryDaySection>()
    var current = mutableListOf<PlayRecordInfo>()
    var currentKey: Pair<Int, Int>? = null
    records.forEach { record ->
        val cal = Calendar.getInstance().apply { timeInMillis = record.lastPlayTime }
        val year = cal.get(Calendar.YEAR)
        val doy = cal.get(Calendar.DAY_OF_YEAR)
        // A change in year or day-of-year closes the pending run; the first record only sets the
        // key.
        if (currentKey != null && (year != currentKey!!.first || doy != currentKey!!.second)) {
            flushGroup(current, nowCal, sections)
            current = mutableListOf()
        }
        current.add(record)
        currentKey = year to doy
    }
    // The loop flushes only on a key change, so the last run is flushed here.
    flushGroup(current, nowCal, sections)
    return sections
}

private fun flushGroup(
    items: MutableList<PlayRecordInfo>,
    nowCal: Calendar,
    sink: MutableList<HistoryDaySection>,
) {
    if (items.isEmpty()) return
    val cal = Calendar.getInstance().apply { timeInMillis = items.first().lastPlayTime }
    val bucket = resolveBucket(cal, nowCal)
    sink.add(
        HistoryDaySection(
            bucket = bucket,
            label = resolveLabel(bucket, cal, nowCal),
            records = items.toList(),
        ),
    )
    items.clear()
}

private fun resolveBucket(cal: Calendar, nowCal: Calendar): HistoryDayBucket {
    val days = daysBetween(cal, nowCal)
    return when {
        // A time later than now gives a negative distance and still counts as today.
        days <= 0 -> HistoryDayBucket.TODAY
        days == 1 -> HistoryDayBucket.YESTERDAY
        // With MAX_PRECISE_DAYS of 7, distances 2 to 6 are THIS_WEEK and 7 or more fall to
        // EARLIER.
        days in 2 until MAX_PRECISE_DAYS -> HistoryDayBucket.THIS_WEEK
        else -> HistoryDayBucket.EARLIER
    }
}

private fun resolveLabel(bucket: HistoryDayBucket, cal: Calendar, nowCal: Calendar): String = when (bucket) {
    HistoryDayBucket.TODAY -> "今天"
    HistoryDayBucket.YESTERDAY -> "昨天"
    // DAY_OF_WEEK runs from 1 to 7, so subtracting one indexes the table; for example, 2 gives 周一.
    HistoryDayBucket.THIS_WEEK -> WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1]
    HistoryDayBucket.EARLIER -> {
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        if (cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
            "%d月%d日".format(Locale.CHINA, month, day)
        } else {
            "%d年%d月%d日".format(
                Locale.CHINA,
                cal.get(Calendar.YEAR),
                month,
                day,
            )
        }
    }
}

private fun daysBetween(cal: Calendar, nowCal: Calendar): Int {
    val sameYear = cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
    return if (sameYear) {
        // For example, now on day 40 and the record on day 38 give 2.
        nowCal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR)
    } else {
        // 跨年时从今天起逐日回退比对，最多回看 MAX_PRECISE_DAYS 天；更远的一律视为超出范围。
        val sampleCal = (nowCal.clone() as Calendar)
        // Checks deltas 0 to 7, stepping back one day each time; for example, now on Jan 2 matches
        // a Dec 31 record at delta 2.
        repeat(MAX_PRECISE_DAYS + 1) { delta ->
            if (sampleCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                sampleCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)
            ) {
                return delta
            }
            sampleCal.add(Calendar.DAY_OF_YEAR, -1)
        }
        // No match yields 8, which resolveBucket maps to EARLIER.
        MAX_PRECISE_DAYS + 1
    }
}

/** 「周X」命名表。Calendar.DAY_OF_WEEK: 1=周日，2=周一，...，7=周六。 */
private val WEEKDAY_NAMES = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

private const val MAX_PRECISE_DAYS = 7
