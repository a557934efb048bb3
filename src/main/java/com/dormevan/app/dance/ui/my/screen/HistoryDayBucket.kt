/*
 * Day-distance categories for play-history sections, nearest first.
 */
package com.dormevan.app.dance.ui.my.screen

/** 时间分组档位。 */
enum class HistoryDayBucket {
    TODAY,
    YESTERDAY,
    THIS_WEEK,
    EARLIER,
}
