/*
 * Gson model for one entry of a ranked list, holding its rank, a numeric metric, and an optional
 * video or keyword.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class RankingItem(
    @SerializedName("rank")
    val rank: Int = 0,
    @SerializedName("metric_value")
    val metricValue: Long = 0,
    @SerializedName("video")
    val video: VideoInfo? = null,
    @SerializedName("keyword")
    val keyword: String? = null,
)
