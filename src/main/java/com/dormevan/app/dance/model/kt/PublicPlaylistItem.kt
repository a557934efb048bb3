/*
 * Pairs a video ID with its optional full VideoInfo, both parsed from JSON.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class PublicPlaylistItem(
    @SerializedName("video_id") val videoId: String? = null,
    @SerializedName("video") val video: VideoInfo? = null,
)
