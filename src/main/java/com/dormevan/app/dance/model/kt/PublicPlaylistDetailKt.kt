/*
 * Narrows public playlist entries down to the videos that have a non-blank playback URL.
 */
@file:JvmName("PublicPlaylistDetailKt")

package com.dormevan.app.dance.model.kt

/** 条目中的 [VideoInfo] 带有非空白播放地址时返回它，否则返回 null */
fun PublicPlaylistItem.playableVideo(): VideoInfo? = video?.takeIf { !it.videoUrl.isNullOrBlank() }

/**
 * A null items list gives an empty result, and the kept videos stay in item order.
 */
fun PublicPlaylistDetail.playableVideos(): List<VideoInfo> =
    (items ?: emptyList()).mapNotNull { it.playableVideo() }
