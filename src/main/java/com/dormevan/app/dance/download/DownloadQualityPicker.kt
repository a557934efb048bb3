package com.dormevan.app.dance.download

import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.VideoQualityVariant

/** Pure mapping for download tier options, labels and sizes. */
object DownloadQualityPicker {
    /** Downloadable tiers only: renderable, served from an asset, not locked, has a URL. */
    @JvmStatic
    fun optionsFor(video: VideoItem?): List<DownloadTierOption> {
        // A null video or a null variant list yields no options.
        val variants = video?.qualityVariants ?: return emptyList()
        return variants
            .filter { it.isRenderable && it.source == "asset" && !it.locked && it.url.isNotBlank() }
            .map { DownloadTierOption(it.tier, it.label, it.url, realSizeBytesOf(video, it)) }
    }

    /**
     * Prefers a variant's own [VideoQualityVariant.sizeBytes], else falls back to the video's
     * `fileSize`, but only when that variant's URL (ignoring the query) is the one `videoUrl`
     * points at. Returns null when no size is known.
     */
    private fun realSizeBytesOf(video: VideoItem, variant: VideoQualityVariant): Long? {
        // A variant's own positive size always wins over the video-level size.
        if (variant.sizeBytes > 0) return variant.sizeBytes
        val videoUrl = video.videoUrl ?: return null
        val fileSize = video.fileSize
        if (videoUrl.isEmpty() || fileSize <= 0) return null
        // Query strings are ignored, so "a.mp4?t=1" matches "a.mp4?t=2" and gets fileSize; any
        // other variant stays unsized.
        return if (variant.url.substringBefore('?') == videoUrl.substringBefore('?')) fileSize else null
    }

    /** Human label for a tier id (e.g. "1080") from the video's quality variants. */
    @JvmStatic
    fun labelFor(video: VideoItem?, tier: String?): String? {
        // A null or empty tier, a missing video or variant list, an unmatched tier and an empty
        // label all give null.
        if (tier.isNullOrEmpty() || video == null) return null
        val variants = video.qualityVariants ?: return null
        return variants.firstOrNull { it.tier == tier }?.label?.takeIf { it.isNotEmpty() }
    }

    /** Whether a fresh launch should ask for a tier. A completed file is a re-download choice. */
    @JvmStatic
    fun needsChoice(state: LocalDownloadState): Boolean =
        state == LocalDownloadState.ABSENT || state == LocalDownloadState.COMPLETED

    /** "约 466 MB" for a known size, or null when none is known. */
    @JvmStatic
    fun sizeLabel(sizeBytes: Long?): String? =
        sizeBytes?.takeIf { it > 0L }?.let { bytes ->
            "约 ${(bytes + 1024 * 1024 / 2) / (1024 * 1024)} MB"
        }
}
