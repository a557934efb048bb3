package com.dormevan.app.dance.ui.home.screen

/**
 * PlaylistRail 卡片点击回调。
 *
 * onOpen 默认为空 lambda。
 */
data class PlaylistRailHandlers(
    val onOpen: (String, String) -> Unit = { _, _ -> }
)
