package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as b_2

import java.io.Serializable

data class VideoQualityVariant(
    @b_2("tier") val tier: String = "",
    @b_2("label") val label: String = "",
    @b_2("width") val width: Int = 0,
    @b_2("height") val height: Int = 0,
    @b_2("url") val url: String = "",
    @b_2("source") val source: String = "",
    @b_2("locked") val locked: Boolean = false,
    @b_2("size_bytes") val sizeBytes: Long = 0L,
) : Serializable {
    /**
     * Only an unlocked variant from source "asset" with a non-blank url counts as having its own
     * stream.
     */
    val hasOwnStream: Boolean get() = !locked && url.isNotBlank() && source == "asset"
    /**
     * Every field defaults to blank or zero, so a default-constructed variant is never renderable.
     */
    val isRenderable: Boolean get() = tier.isNotBlank() && label.isNotBlank() && width > 0 && height > 0

    fun reachableAfterUnlock(sourceHeight: Int, tolerancePx: Int): Boolean =
        source == "asset" && height <= sourceHeight + tolerancePx
}
