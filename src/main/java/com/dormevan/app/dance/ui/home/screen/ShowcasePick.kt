/*
 * Groups videos under a section key and a borrowed flag; video reads the first one and throws if
 * the list is empty.
 */
package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.VideoInfo

data class ShowcasePick(
    val videos: List<VideoInfo>,
    val sectionKey: String,
    val borrowed: Boolean,
) {
    constructor(video: VideoInfo, sectionKey: String, borrowed: Boolean) :
        this(listOf(video), sectionKey, borrowed)

    /** 第一个视频。 */
    val video: VideoInfo get() = videos.first()
}
