package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * Paging fields default to zero, so a zero page or pageSize may mean unset.
 */
data class HomeFeedData(
    @SerializedName("list") val list: List<VideoInfo> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 0,
    @SerializedName("page_size") val pageSize: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false
) {
    // Reflective deserialization can leave list null despite its declared type.
    val items: List<VideoInfo>
        get() = list ?: emptyList()
}
