/*
 * Collects scroll-percent values and sends one scroll-depth analytics event for the home page. A
 * MutableState flag shared with the caller makes sure the event fires once, until the caller
 * resets that flag.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.runtime.MutableState

import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.model.kt.VideoInfo

import kotlinx.coroutines.flow.FlowCollector

private class CuratedScreenScrollDepthCollector(
    private val playlist: List<VideoInfo>,
    private val scrollDepthReported: MutableState<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The check is strictly greater than, so 80 does not report and 81 does.
        if (!scrollDepthReported.value && value > 80) {
            // The flag is set before tracking, so later values in the flow return early.
            scrollDepthReported.value = true
            val percent = value
            val count = playlist.size
            Analytics.track(
                "video_list_scroll_depth",
                mapOf(
                    "page_id" to "home",
                    "scroll_percent" to percent,
                    "visible_video_count" to count,
                ),
            )
        }
    }
}
