/*
 * Two fill modes for the video frame, each with its label; displayOrder lists FIT first.
 */
package com.dormevan.app.dance.ui.player

/**
 * 视频画面填充模式：FIT ↔ FILL 两态。
 */
enum class VideoFillMode(val label: String) {
    FIT("适应"),
    FILL("铺满");

    companion object {
        /** 显示顺序（适应 → 铺满）。 */
        @JvmStatic
        val displayOrder: List<VideoFillMode> = listOf(FIT, FILL)
    }
}
