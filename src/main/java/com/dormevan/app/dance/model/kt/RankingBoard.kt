/*
 * Describes one ranking board parsed from JSON, with kind and group kept as raw strings rather
 * than enums.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class RankingBoard(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("caption") val caption: String? = null,
    @SerializedName("kind") val kind: String? = null,
    @SerializedName("group") val group: String? = null,
    @SerializedName("metric_label") val metricLabel: String? = null
) {
    /**
     * False for a null, empty or whitespace-only label, so " " gives false.
     */
    val hasMetric: Boolean
        get() = !metricLabel.isNullOrBlank()

    /**
     * Named string values for the kind and group fields.
     */
    companion object {
        const val KIND_VIDEO = "video"
        const val KIND_KEYWORD = "keyword"
        const val GROUP_OVERALL = "overall"
        const val GROUP_GENRE = "genre"
    }
}
