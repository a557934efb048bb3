package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * There are no defaults, so a video id and an idempotency key must always be supplied.
 */
data class ConsumeQuotaReq(
    @JsonName("video_id") val videoId: String,
    @JsonName("idempotency_key") val idempotencyKey: String
)
