/*
 * Gson request body naming the video whose quota is consumed, sent together with an idempotency
 * key.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class ConsumeQuotaReq(
    @SerializedName("video_id") val videoId: String,
    @SerializedName("idempotency_key") val idempotencyKey: String
)
