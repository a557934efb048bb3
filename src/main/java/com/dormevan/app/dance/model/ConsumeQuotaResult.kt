package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The defaults mean nothing consumed, zero remaining, not unlimited, and an empty play URL.
 */
data class ConsumeQuotaResult(
    @JsonName("consumed") val consumed: Boolean = false,
    @JsonName("remaining") val remaining: Long = 0,
    @JsonName("unlimited") val unlimited: Boolean = false,
    @JsonName("message") val message: String = "",
    @JsonName("play_url") val playUrl: String = ""
)
