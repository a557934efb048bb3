package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * video defaults to null, while videoId defaults to an empty string.
 */
data class PlaylistCloudItem(
    @field:JsonKey("video_id")
    val videoId: String = "",
    @field:JsonKey("video")
    val video: VideoInfo? = null
)
