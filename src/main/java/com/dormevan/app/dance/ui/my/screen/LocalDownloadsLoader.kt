/*
 * Builds download entries from VideoDownloadManager's records by converting each record's video
 * item, and returns an empty list if anything throws.
 */
package com.dormevan.app.dance.ui.my.screen

import android.util.Log
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.download.VideoDownloadManager
import com.dormevan.app.dance.model.kt.VideoInfo

internal class LocalDownloadsLoader {
    suspend fun load(): List<DownloadEntry> = runCatching {
        VideoDownloadManager.getInstance()
            .allDownloads
            .orEmpty()
            .mapNotNull { record ->
                val videoInfo = record?.videoItem?.let { VideoInfo.fromJava(it) } ?: return@mapNotNull null
                DownloadEntry.fromRecord(record, videoInfo)
            }
    }.onFailure { Log.w("MyViewModel", "load downloads failed", it) }
        .getOrElse { emptyList() }
}
