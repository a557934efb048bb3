package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonName

/** 同步播放列表请求 */
data class PlaylistSyncReq(
    @JsonName("client_id") val clientId: String,
    @JsonName("name") val name: String,
    @JsonName("source") val source: String = "local",
    @JsonName("remote_id") val remoteId: String = "",
    @JsonName("video_ids") val videoIds: List<String> = emptyList(),
    @JsonName("cover_video_id") val coverVideoId: String = "",
    @JsonName("description") val description: String = ""
)
