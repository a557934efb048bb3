package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

data class RankingBoard(
    @JsonKey("id") val id: String? = null,
    @JsonKey("title") val title: String? = null,
    @JsonKey("caption") val caption: String? = null,
    @JsonKey("kind") val kind: String? = null,
    @JsonKey("group") val group: String? = null,
    @JsonKey("metric_label") val metricLabel: String? = null
) {
    /**
     * False for a null, empty or whitespace-only label.
     */
    val hasMetric: Boolean
        get() = !metricLabel.isNullOrBlank()

    /**
     * kind and group stay raw strings, so values outside these constants are kept as they are.
     */
    companion object {
        const val KIND_VIDEO = "video"
        const val KIND_KEYWORD = "keyword"
        const val GROUP_OVERALL = "overall"
        const val GROUP_GENRE = "genre"
    }
}
