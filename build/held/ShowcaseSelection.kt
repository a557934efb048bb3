package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.SectionInfo

/**
 * 顶部 showcase 的取材：优先用顶部区域中带视频的 section（如 editor_picks_android / hero_spotlight）的全部视频；
 * 没有时借用第一个带视频的普通 section 的首个视频（[ShowcasePick.borrowed]）；都没有则为 null。
 */
fun showcaseSelectionOf(sections: List<SectionInfo>): ShowcasePick? {
    val own = sections.firstOrNull { isTopAreaSection(it) && it.videos.isNotEmpty() }
    if (own != null) return ShowcasePick(own.videos, own.key, borrowed = false)
    val donor = sections.firstOrNull { !isRemovedSectionKind(it.kind) && it.videos.isNotEmpty() } ?: return null
    return ShowcasePick(donor.videos.first(), donor.key, borrowed = true)
}
