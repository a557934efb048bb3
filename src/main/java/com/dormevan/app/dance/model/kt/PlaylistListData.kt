/*
 * One page of cloud playlists, with a total count that defaults to zero.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class PlaylistListData(
    @field:SerializedName("list")
    val list: List<PlaylistCloudInfo> = emptyList(),
    @field:SerializedName("total")
    val total: Int = 0
)
