/*
 * Holds one page of MusicResourceInfo from Gson, with total, page and pageSize. Missing fields
 * default to empty or zero.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class MusicResourceListData(
    @SerializedName("list") val list: List<MusicResourceInfo> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 0,
    @SerializedName("page_size") val pageSize: Int = 0,
)
