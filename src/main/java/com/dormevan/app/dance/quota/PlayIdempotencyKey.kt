package com.dormevan.app.dance.quota

/**
 * 一次「点击尝试」的幂等指纹：`play-<videoId>-<attemptToken>`。
 *
 * 同一支视频的不同尝试（不同 [attemptToken]）得到不同 key。
 */
fun buildPlayIdempotencyKey(videoId: String, attemptToken: Long): String =
    "play-$videoId-$attemptToken"
