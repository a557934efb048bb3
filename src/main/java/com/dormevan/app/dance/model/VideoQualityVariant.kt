/*
 * Describes one selectable video quality tier as parsed by Gson, with empty, zero or false
 * defaults for missing keys, and implements Serializable. The derived flags decide whether a tier
 * can be drawn and whether it plays its own stream.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VideoQualityVariant(
    @SerializedName("tier") val tier: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0,
    @SerializedName("url") val url: String = "",
    @SerializedName("source") val source: String = "",
    @SerializedName("locked") val locked: Boolean = false,
    @SerializedName("size_bytes") val sizeBytes: Long = 0L,
) : Serializable {
    /**
     * True only when the tier is unlocked, has a non-blank URL and has source exactly "asset".
     */
    val hasOwnStream: Boolean get() = !locked && url.isNotBlank() && source == "asset"
    val isRenderable: Boolean get() = tier.isNotBlank() && label.isNotBlank() && width > 0 && height > 0

    /**
     * Lock state is not checked here. For example, with sourceHeight 720 and tolerancePx 8, an
     * asset tier up to 728 pixels high qualifies.
     */
    fun reachableAfterUnlock(sourceHeight: Int, tolerancePx: Int): Boolean =
        source == "asset" && height <= sourceHeight + tolerancePx
}
