/*
 * Gson model of a playlist stored in the cloud, using snake_case JSON keys, with its items and
 * update time.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so source becomes "local" and the other fields become empty strings
 * or an empty list.
 */
data class PlaylistCloudInfo(
    @field:SerializedName("client_id")
    val clientId: String = "",
    @field:SerializedName("name")
    val name: String = "",
    @field:SerializedName("source")
    val source: String = "local",
    @field:SerializedName("remote_id")
    val remoteId: String = "",
    @field:SerializedName("cover_url")
    val coverUrl: String = "",
    @field:SerializedName("cover_video_id")
    val coverVideoId: String = "",
    @field:SerializedName("description")
    val description: String = "",
    @field:SerializedName("items")
    val items: List<PlaylistCloudItem> = emptyList(),
    @field:SerializedName("updated_at")
    val updatedAt: String = ""
)
