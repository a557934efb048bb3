package com.dormevan.app.dance.download

import com.dormevan.app.dance.model.DownloadRecord
import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * A video paired with its current local download state.
 *
 * [progress] is 0..100 and is pinned to 100 when [LocalDownloadState.COMPLETED] and to 0 when
 * [LocalDownloadState.ABSENT].
 */
data class DownloadEntry(
    val video: VideoInfo,
    val localState: LocalDownloadState,
    val progress: Int = 0,
    val localPath: String? = null,
    val qualityTier: String = "",
    val qualityTierLabel: String? = null,
) {
    /**
     * Entries are keyed by the video's id, so every entry for the same video shares one id.
     */
    val id: String get() = video.id

    /**
     * The video to hand to the player for offline playback: when the state is playable offline and
     * [localPath] is set, the video is copied with that local path; otherwise it is returned as is.
     */
    fun offlinePlayable(): VideoInfo =
        if (localState.isPlayableOffline() && !localPath.isNullOrBlank()) {
            // Only a non-blank path is copied in; a playable state with a blank path returns the
            // video unchanged.
            video.copy(videoUrl = localPath)
        } else {
            video
        }

    companion object {
        /** Reconciles a repository [record] with the resolved [video] into a renderable row. */
        @JvmStatic
        fun fromRecord(record: DownloadRecord, video: VideoInfo): DownloadEntry {
            val state = LocalDownloadState.fromRecord(record)
            // Pin terminal states to a coherent progress value regardless of stray stored data.
            val progress = when (state) {
                LocalDownloadState.COMPLETED -> 100
                LocalDownloadState.ABSENT -> 0
                else -> record.progress.coerceIn(0, 100)
            }
            // The label is looked up in record.videoItem rather than in [video], and a missing
            // tier becomes "" for qualityTier while the label stays null.
            return DownloadEntry(
                video = video,
                localState = state,
                progress = progress,
                localPath = record.localPath,
                qualityTier = record.qualityTier ?: "",
                qualityTierLabel = DownloadQualityPicker.labelFor(
                    video = record.videoItem,
                    tier = record.qualityTier,
                ),
            )
        }
    }
}
