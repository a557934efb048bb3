package com.dormevan.app.dance.ui.player.screen

/** Tabs of the player detail area. */
enum class DetailTab(val label: String) {
    /**
     * Declaration order sets each tab's ordinal and its position in entries.
     */
    Content("视频"),
    Comment("评论"),
}
