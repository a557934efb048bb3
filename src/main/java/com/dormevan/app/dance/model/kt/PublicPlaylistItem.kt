package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Either key may be absent; video can be null while videoId is set.
 */
data class PublicPlaylistItem(
    @JsonKey("video_id") val videoId: String? = null,
    @JsonKey("video") val video: VideoInfo? = null,
)
