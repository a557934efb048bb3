package com.dormevan.app.dance.download

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dormevan.app.dance.model.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives the quality-choice [DownloadQualitySheet] from a call site's point of view: request a
 * download, show the sheet, hand back the picked tier.
 */
class DownloadQualityFlow(private val scope: CoroutineScope) {
    var fetching by mutableStateOf(false)
        private set

    data class Pending(
        val video: VideoItem,
        val options: List<DownloadTierOption>,
        val currentTier: String,
        val hasLocalFile: Boolean,
        val onPicked: (VideoItem, String) -> Unit,
    )

    var pending by mutableStateOf<Pending?>(null)
        private set

    val busy: Boolean get() = fetching || pending != null

    /**
     * Starts a download by fetching the full video detail and, when tiers are available, showing
     * the sheet. [onPicked] receives the resolved full video and the chosen tier id. [onBlocked]
     * receives a user-visible reason whenever no download can start: detail-fetch failure or no
     * usable tier options.
     */
    fun request(
        video: VideoItem,
        currentTier: String,
        hasLocalFile: Boolean,
        onPicked: (VideoItem, String) -> Unit,
        onBlocked: (String) -> Unit,
    ) {
        // busy covers both the fetch and an open sheet, so a request made meanwhile is dropped
        // without calling either callback.
        if (busy) return
        scope.launch {
            fetching = true
            val resolved = DownloadSourceFetchers.fetcher.fetch(video.id)
            // Cleared before the checks, so after a failed fetch or empty options nothing stays
            // busy.
            fetching = false
            if (resolved == null) {
                onBlocked(DOWNLOAD_DETAIL_FAILED_MESSAGE)
                return@launch
            }
            val options = DownloadQualityPicker.optionsFor(resolved)
            if (options.isEmpty()) {
                // A missing outcome message is passed on as an empty string.
                onBlocked(VideoDownloadAction.Outcome.NO_TIER_OPTIONS.message ?: "")
                return@launch
            }
            // The fetched full item replaces the passed video, so onPicked receives the detailed
            // one.
            pending = Pending(resolved, options, currentTier, hasLocalFile, onPicked)
        }
    }

    fun dismiss() {
        pending = null
    }

    fun pick(tier: String) {
        val choice = pending ?: return
        // Cleared before the callback so onPicked can start a new request; a repeated pick finds
        // nothing pending and does nothing.
        pending = null
        choice.onPicked(choice.video, tier)
    }
}
