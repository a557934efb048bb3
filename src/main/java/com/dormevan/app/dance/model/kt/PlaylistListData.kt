package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * total is stored independently of list; nothing here keeps them equal.
 */
data class PlaylistListData(
    @field:JsonKey("list")
    val list: List<PlaylistCloudInfo> = emptyList(),
    @field:JsonKey("total")
    val total: Int = 0
)
