/*
 * Turns an incoming Intent into an ExternalLaunchTarget, checking extras before the data URI. A
 * non-blank video_id extra wins, then any keyword extra. Otherwise a squaredance URI is matched to
 * play or search by its host or its path.
 */
package com.dormevan.app.dance.intent

import android.content.Intent

object ExternalLaunchIntentParser {
    const val SCHEME_SQUARE_DANCE = "squaredance"
    const val HOST_PLAY = "play"
    const val HOST_SEARCH = "search"
    const val EXTRA_VIDEO_ID = "video_id"
    const val EXTRA_KEYWORD = "keyword"

    fun parse(intent: Intent?): ExternalLaunchTarget {
        intent ?: return ExternalLaunchTarget.None
        intent.getStringExtra(EXTRA_VIDEO_ID)?.trim()?.takeIf { it.isNotEmpty() }?.let {
            return ExternalLaunchTarget.Play(it)
        }
        // Unlike the video id, a blank keyword extra still yields Search with an empty keyword,
        // because it is only trimmed.
        intent.getStringExtra(EXTRA_KEYWORD)?.trim()?.let { keyword ->
            return ExternalLaunchTarget.Search(keyword)
        }

        val data = intent.data ?: return ExternalLaunchTarget.None
        if (!data.scheme.equals(SCHEME_SQUARE_DANCE, ignoreCase = true)) {
            return ExternalLaunchTarget.None
        }

        val host = data.host.orEmpty()
        val path = data.path.orEmpty()
        val isPlay = host.equals(HOST_PLAY, ignoreCase = true) || path.equals("/play", ignoreCase = true)
        val isSearch = host.equals(HOST_SEARCH, ignoreCase = true) || path.equals("/search", ignoreCase = true)

        return when {
            isPlay -> {
                val videoId = data.getQueryParameter("video_id")?.trim().orEmpty()
                // A play URI without a usable video_id gives None, not an empty Play.
                if (videoId.isNotEmpty()) ExternalLaunchTarget.Play(videoId) else ExternalLaunchTarget.None
            }
            isSearch -> {
                val keyword = data.getQueryParameter("keyword")?.trim().orEmpty()
                ExternalLaunchTarget.Search(keyword)
            }
            else -> ExternalLaunchTarget.None
        }
    }
}
