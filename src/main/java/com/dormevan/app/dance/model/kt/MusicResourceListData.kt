package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * The defaults give an empty list and zero counts.
 */
data class MusicResourceListData(
    @b_2("list") val list: List<MusicResourceInfo> = emptyList(),
    @b_2("total") val total: Int = 0,
    @b_2("page") val page: Int = 0,
    @b_2("page_size") val pageSize: Int = 0,
)
