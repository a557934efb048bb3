package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * Paging fields default to zero, so a zero page or pageSize may mean unset.
 */
data class HomeFeedData(
    @b_2("list") val list: List<VideoInfo> = emptyList(),
    @b_2("total") val total: Int = 0,
    @b_2("page") val page: Int = 0,
    @b_2("page_size") val pageSize: Int = 0,
    @b_2("has_more") val hasMore: Boolean = false
) {
    // Reflective deserialization can leave list null despite its declared type.
    val items: List<VideoInfo>
        get() = list ?: emptyList()
}
