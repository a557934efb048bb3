package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Every property has a default, so the class can be built with no arguments; source defaults to
 * "local".
 */
data class PlaylistCloudInfo(
    @field:JsonKey("client_id")
    val clientId: String = "",
    @field:JsonKey("name")
    val name: String = "",
    @field:JsonKey("source")
    val source: String = "local",
    @field:JsonKey("remote_id")
    val remoteId: String = "",
    @field:JsonKey("cover_url")
    val coverUrl: String = "",
    @field:JsonKey("cover_video_id")
    val coverVideoId: String = "",
    @field:JsonKey("description")
    val description: String = "",
    @field:JsonKey("items")
    val items: List<PlaylistCloudItem> = emptyList(),
    @field:JsonKey("updated_at")
    val updatedAt: String = ""
)
