package com.dormevan.app.dance.ui.player

import kotlin.math.max

/**
 * 平铺缩放系数：让按视频比例适配的画面覆盖整个播放框所需的缩放系数。
 *
 * scale = max(视频比 ÷ 框宽/框高, 框宽/框高 ÷ 视频比)。
 * 任一输入量非法（视频比 / 容器尺寸为 0 或负）回 [NONE]（不缩放，不崩）。
 */
object VideoFillScale {

    /** 不缩放（恒等）。 */
    const val NONE: Float = 1f

    /**
     * @param videoRatio 视频宽/高比（<=0 视为非法回 [NONE]）。
     * @param containerWidth  播放框宽度像素（<=0 视为未就绪回 [NONE]）。
     * @param containerHeight 播放框高度像素（<=0 视为未就绪回 [NONE]）。
     * @return 覆盖缩放系数（恒 ≥ 1）。
     */
    @JvmStatic
    fun coverScale(videoRatio: Float, containerWidth: Int, containerHeight: Int): Float {
        if (videoRatio <= 0f || containerWidth <= 0 || containerHeight <= 0) return NONE
        // Float division, so 1080/1920 gives 0.5625, not 0.
        val frameRatio = containerWidth.toFloat() / containerHeight
        if (frameRatio <= 0f) return NONE
        // Always at least 1, since the two terms are reciprocals. Example: a 1.78 video in a 1:1
        // frame gives 1.78.
        val k = max(videoRatio / frameRatio, frameRatio / videoRatio)
        return k
    }
}
