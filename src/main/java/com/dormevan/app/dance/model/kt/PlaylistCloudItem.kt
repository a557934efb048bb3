/*
 * One playlist entry: a video id plus an optional embedded video, which may be null.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class PlaylistCloudItem(
    @field:SerializedName("video_id")
    val videoId: String = "",
    @field:SerializedName("video")
    val video: VideoInfo? = null
)
