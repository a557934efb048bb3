/*
 * Holds the app's fixed brand, VIP, badge and overlay colors as top-level values, and builds the
 * dark and light DanceColors palettes from them plus theme-specific background and text colors.
 * Both palettes pass four colors by position after named arguments, so those bind by DanceColors'
 * parameter order, and reordering its parameters would silently reassign them.
 */
package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * ThemePrimary and ThemeFocus feed primary, focus and themeFocus in both palettes, so changing
 * them recolors both themes.
 */
val ThemePrimary = Color(0xFF4A90D9)
val ThemePrimaryDark = Color(0xFF3A7AC0)
val ThemeFocus = Color(0xFF6FA8DC)
val VipGold = Color(0xFFC9A24B)
val VipGoldDesign = Color(0xFFCC9E68)
val VipGoldForeground = Color(0xFF846643)

val OnVipGold = Color(0xFF201A0C)

val FavoriteRed = Color(0xFFFF5252)

val White = Color(0xFFFFFFFF)
val Black = Color(0xFF000000)

val VipAccent = Color(0xFFFF6B35)

val VipAccentDark = Color(0xFFE55A2B)
/**
 * Shares VipAccent's lower three bytes and differs only in the top alpha byte, giving a
 * translucent version of the same hue.
 */
val VipAccentSoft = Color(0x1FFF6B35)
val MetaOverlayBg = Color(0x99000000)
val ScrimBg = Color(0x4D000000)

val CardScrimBottom = Color(0xCC000000)
// 内容标签背景：免费 / 试看
val ContentBadgeFreeBg = Color(0xFF1B6B21)
val ContentBadgeTrialBg = Color(0xFFB33F00)

val TitleShadow = Color(0x88000000)

// ── 暗色主题 ──
val DarkDanceColors = DanceColors(
    bgMain = Color(0xFF33485E),
    bgCard = Color(0xFF3C5670),
    textPrimary = Color(0xFFFFFFFF),
    textSecondary = Color(0xFFE0E8F0),
    textTertiary = Color(0xFFC0D0E0),
    textOnPrimary = Color(0xFFFFFFFF),
    primary = ThemePrimary,
    focus = ThemeFocus,
    themeFocus = ThemeFocus,
    vipGold = VipGold,
    vipBadgeBg = Color(0x33FFD700),
    metaOverlayBg = MetaOverlayBg,
    scrimBg = ScrimBg,
    TitleShadow,
    Color(0xFF4A6A8A),
    Color(0xFF3B546D),
    Color(0xFFFF6B8A),
    Color(0xFFFFA94D),
    isLight = false
)

// ── 亮色主题 ──
val LightDanceColors = DanceColors(
    bgMain = Color(0xFFF0EDE8),
    bgCard = Color(0xFFFFFFFF),
    textPrimary = Color(0xFF1A1A20),
    textSecondary = Color(0xFF5A5A64),
    textTertiary = Color(0xFF7A7A84),
    textOnPrimary = Color(0xFFFFFFFF),
    primary = ThemePrimary,
    focus = ThemeFocus,
    themeFocus = ThemeFocus,
    vipGold = VipGold,
    vipBadgeBg = Color(0x33FFD700),
    metaOverlayBg = MetaOverlayBg,
    scrimBg = ScrimBg,
    TitleShadow,
    Color(0xFFD0CCC4),
    Color(0xFFE5E1DB),
    Color(0xFFE8285A),
    Color(0xFFC2620A),
    isLight = true
)
