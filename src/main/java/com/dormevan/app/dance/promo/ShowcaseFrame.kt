/*
 * The sealed class allows only two frame kinds, so a when over ShowcaseFrame can be exhaustive
 * without an else branch.
 */
package com.dormevan.app.dance.promo

import com.dormevan.app.dance.model.kt.VideoInfo

/** 首页 showcase 当前展示：促销海报或视频 */
sealed class ShowcaseFrame {
    data class Promo(
        val imageUrl: String,
        val adLabel: String,
    ) : ShowcaseFrame()

    data class Video(
        val video: VideoInfo,
    ) : ShowcaseFrame()
}
