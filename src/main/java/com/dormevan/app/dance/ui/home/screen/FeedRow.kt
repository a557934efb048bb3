/*
 * Models the row shapes of a feed as a closed set of variants, each holding the videos placed in
 * that row.
 */
package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.VideoInfo

sealed interface FeedRow {
    data class Normal(val items: List<VideoInfo>) : FeedRow
    data class MosaicLeft(val big: VideoInfo, val stacked: List<VideoInfo>) : FeedRow
    /**
     * Holds the same fields as MosaicLeft, with their order reversed.
     */
    data class MosaicRight(val stacked: List<VideoInfo>, val big: VideoInfo) : FeedRow
    data class DuoHero(val left: VideoInfo, val right: VideoInfo) : FeedRow
}
