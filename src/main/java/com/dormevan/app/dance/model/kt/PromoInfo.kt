package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Absent fields decode to null, a zero throttle and reporting disabled.
 */
data class PromoInfo(
    @JsonName("manifest_url") val manifestUrl: String? = null,
    @JsonName("throttle_seconds") val throttleSeconds: Int = 0,
    @JsonName("ad_label") val adLabel: String? = null,
    @JsonName("report_result_enabled") val reportResultEnabled: Boolean = false
)
