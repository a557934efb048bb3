/*
 * Gson response to a quota consumption: whether it was consumed, the amount remaining, an
 * unlimited flag, a message and a play URL. Missing fields default to false, zero or empty.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class ConsumeQuotaResult(
    @SerializedName("consumed") val consumed: Boolean = false,
    @SerializedName("remaining") val remaining: Long = 0,
    @SerializedName("unlimited") val unlimited: Boolean = false,
    @SerializedName("message") val message: String = "",
    @SerializedName("play_url") val playUrl: String = ""
)
