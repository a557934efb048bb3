package com.dormevan.app.dance.ui.player.screen

/** 播放器轻提示 */
data class PlayerToast(
    val id: Long,
    val text: String,
    val isLong: Boolean = false
)
