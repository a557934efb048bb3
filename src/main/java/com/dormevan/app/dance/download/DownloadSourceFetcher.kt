package com.dormevan.app.dance.download

import com.dormevan.app.dance.model.VideoItem

/**
 * Fetches the *full* video item for an id, used to choose a download tier.
 */
interface DownloadSourceFetcher {
    /** Full item incl. [VideoItem.qualityVariants], or null when detail is unavailable. */
    suspend fun fetch(videoId: String): VideoItem?
}
