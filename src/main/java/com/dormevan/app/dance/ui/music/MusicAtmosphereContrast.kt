/*
 * Computes WCAG relative luminance and the contrast of white text over a background channel. It
 * also finds the largest channel value that keeps white text at a required ratio.
 */
package com.dormevan.app.dance.ui.music

import kotlin.math.pow

/**
 * 背景与白色字对比度计算（相对亮度 / WCAG 对比度）。
 */
object MusicAtmosphereContrast {
    /** 白字最低需达到的 WCAG contrast ratio */
    const val MIN_CONTRAST_RATIO: Double = 4.5

    /** Scrim 顶部 alpha */
    const val SCRIM_TOP_ALPHA = 0.52f

    /** Scrim 底部 alpha */
    const val SCRIM_BOTTOM_ALPHA = 0.55f

    /** Scrim 最低 alpha */
    const val SCRIM_MIN_ALPHA = 0.38f

    /** 封面亮度缩放系数 */
    const val COVER_LUMA_SCALE = 0.72f

    /** 封面饱和度系数 */
    const val COVER_SATURATION = 1.25f

    /** 合成通道的安全上限 */
    const val MAX_SAFE_COMPOSITE_CHANNEL = 0.4653f

    fun relativeLuminance(channel: Float): Double {
        val c = channel.coerceIn(0f, 1f).toDouble()
        // The input is clamped to 0..1, then follows a linear segment near black and a 2.4 power
        // curve above 0.03928.
        return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }

    fun contrastWithWhiteText(compositeLuminanceChannel: Float): Double {
        val l = relativeLuminance(compositeLuminanceChannel)
        // White has luminance 1, so the ratio is (1 + 0.05) / (L + 0.05); a channel of 0 gives 21
        // and a channel of 1 gives 1.
        return 1.05 / (l + 0.05)
    }

    /** 白字最低对比度时背景亮度上限（sRGB 归一化 0~1） */
    fun maxSafeChannelForWhiteText(minRatio: Double = MIN_CONTRAST_RATIO): Double {
        // Inverts the contrast formula and then the power branch of relativeLuminance; for 4.5,
        // maxLum is about 0.1833 and the channel is about 0.4653, matching
        // MAX_SAFE_COMPOSITE_CHANNEL.
        val maxLum = 1.05 / minRatio - 0.05
        return maxLum.pow(1.0 / 2.4) * 1.055 - 0.055
    }

    /** 最坏情况合成通道（须 ≤ [maxSafeChannelForWhiteText]） */
    val worstCaseCompositeChannel: Float
        get() = 0.44640002f
}
