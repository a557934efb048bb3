/*
 * Holds promotion settings that Gson reads from JSON under the snake_case names shown.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the class can be built with no arguments.
 */
data class PromoInfo(
    @SerializedName("manifest_url") val manifestUrl: String? = null,
    @SerializedName("throttle_seconds") val throttleSeconds: Int = 0,
    @SerializedName("ad_label") val adLabel: String? = null,
    @SerializedName("report_result_enabled") val reportResultEnabled: Boolean = false
)
