/*
 * Orders showcase frames with the optional promo first, then one frame per video; an empty video
 * list gives no frames, even when a promo is present.
 */
package com.dormevan.app.dance.promo

import com.dormevan.app.dance.model.kt.VideoInfo

object PromoShowcaseFrames {

    fun of(videos: List<VideoInfo>, promo: ShowcaseFrame.Promo?): List<ShowcaseFrame> {
        if (videos.isEmpty()) return emptyList()
        val videoFrames = videos.map { ShowcaseFrame.Video(it) }
        return if (promo != null) listOf(promo) + videoFrames else videoFrames
    }
}
