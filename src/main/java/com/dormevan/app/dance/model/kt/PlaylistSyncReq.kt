package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/** 同步播放列表请求 */
data class PlaylistSyncReq(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("name") val name: String,
    @SerializedName("source") val source: String = "local",
    @SerializedName("remote_id") val remoteId: String = "",
    @SerializedName("video_ids") val videoIds: List<String> = emptyList(),
    @SerializedName("cover_video_id") val coverVideoId: String = "",
    @SerializedName("description") val description: String = ""
)
