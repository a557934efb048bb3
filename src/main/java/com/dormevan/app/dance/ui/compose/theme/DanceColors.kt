/*
 * Holds one full palette for the app's screens: backgrounds, text tiers, accents, VIP and rank
 * colors, overlay and divider colors, plus a flag telling whether the palette is light.
 */
package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.ui.graphics.Color

data class DanceColors(
    val bgMain: Color,
    val bgCard: Color,
    val textPrimary: Color,
    @get:JvmName("getTextSecondary_0d7_KjU") val textSecondary: Color,
    // 三级次要文本色
    val textTertiary: Color,
    val textOnPrimary: Color,
    val primary: Color,
    val focus: Color,
    val themeFocus: Color,
    val vipGold: Color,
    val vipBadgeBg: Color,
    val metaOverlayBg: Color,   // meta 信息遮罩底色
    val scrimBg: Color,         // 遮罩底色
    val titleShadow: Color,     // 标题阴影色
    val divider: Color,         // 分隔条颜色
    val navSelectedBg: Color,   // 导航选中态底色
    val rankFirst: Color,
    val rankRunnerUp: Color,
    /** 是否为浅色主题。 */
    val isLight: Boolean
)
