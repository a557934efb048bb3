package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * All fields have defaults, so absent values read as zero or null.
 */
data class RankingItem(
    @b_2("rank")
    val rank: Int = 0,
    @b_2("metric_value")
    val metricValue: Long = 0,
    @b_2("video")
    val video: VideoInfo? = null,
    @b_2("keyword")
    val keyword: String? = null,
)
