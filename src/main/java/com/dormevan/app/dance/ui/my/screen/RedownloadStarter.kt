/*
 * Starts a fresh download of a video through VideoDownloadAction and returns the text to show.
 * This is null when ChannelConfig disables downloads, a retry message on failure, and otherwise
 * the action's own message.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.download.VideoDownloadAction
import com.dormevan.app.dance.model.VideoItem

internal class RedownloadStarter(
    private val video: VideoItem,
    private val tier: String
) {
    fun start(): String? {
        if (!ChannelConfig.enableDownload) return null
        // A failed perform() counts as no outcome
        val outcome = runCatching {
            VideoDownloadAction.perform(video, "my_downloads_absent", tier)
        }.getOrNull()
        if (outcome == null) return "操作没成功，请再试一次"
        return outcome.message
    }
}
