/*
 * Groups play records under one day bucket with its display label.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.PlayRecordInfo

data class HistoryDaySection(
    val bucket: HistoryDayBucket,
    val label: String,
    val records: List<PlayRecordInfo>
)
