package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Dance 界面尺寸。
 */
data class DanceDimens(
    // 内容边距
    val contentPaddingH: Dp = 28.dp,
    val contentPaddingTop: Dp = 16.dp,
    val contentPaddingV: Dp = 6.dp,

    // 卡片
    val cardCorner: Dp = 16.dp,

    // Hero
    val heroCornerRadius: Dp = 12.dp,
    val heroGlowWidth: Dp = 1.dp,
    val heroBadgePaddingH: Dp = 12.dp,
    val heroBadgePaddingV: Dp = 4.dp,
    val heroBadgeCorner: Dp = 6.dp,

    // 通用圆角
    val radiusSmall: Dp = 8.dp,
    val radiusMedium: Dp = 16.dp,

    // 卡片
    val cardCornerLarge: Dp = 16.dp,
    val minClickHeight: Dp = 64.dp,

    // 卡片 meta 徽章
    val cardMetaCorner: Dp = 6.dp,
    val cardMetaPaddingH: Dp = 8.dp,
    val cardMetaPaddingV: Dp = 3.dp,
    val cardMetaMargin: Dp = 6.dp,
    val cardMetaIconSize: Dp = 14.dp,
    val cardMetaDrawablePadding: Dp = 3.dp,
    val cardMetaPillGap: Dp = 14.dp,
    val cardScrimHeightRatio: Float = 0.45f,
    val cardElevation: Dp = 3.dp,

    // VIP 徽章
    val vipBadgePaddingH: Dp = 14.dp,
    val vipBadgePaddingV: Dp = 5.dp,
    val vipBadgeCorner: Dp = 4.dp,

    // 内容标签
    val contentBadgeHugCorner: Dp = 12.dp,
    val contentBadgeHugPaddingH: Dp = 10.dp,
    val contentBadgeHugPaddingV: Dp = 3.dp,
    val contentBadgeHugWidth: Dp = 88.dp,

    // 分区间距
    val sectionGap: Dp = 12.dp,

    // 分类标签 chip
    val categoryTagHeight: Dp = 64.dp,
    val categoryTagPaddingH: Dp = 20.dp,

    // 筛选按钮
    val filterBtnHeight: Dp = 64.dp,
    val filterBtnPaddingH: Dp = 16.dp,
    val filterBtnGap: Dp = 10.dp,

    // 搜索栏 + 首页按钮
    val searchHomeBtnWidth: Dp = 210.dp,
    val searchHomeBtnHeight: Dp = 64.dp,
    val searchIconSize: Dp = 22.dp,

    // 发现页卡片间距
    val discoverCardGap: Dp = 16.dp,

    // 焦点描边宽度
    val focusBorderWidth: Dp = 3.dp,

    // 空状态图标尺寸
    val emptyIconSize: Dp = 80.dp,
    val emptyTitleGap: Dp = 24.dp,
    val emptySubtitleGap: Dp = 12.dp,

    // 卡片按压缩放 + 描边、喜欢按钮
    val cardPressScale: Float = 0.96f,
    val cardPressBorderWidth: Dp = 3.dp,
    val cardLikeIconSize: Dp = 28.dp,
    val cardLikeTouchSize: Dp = 64.dp,
    val cardLikeTouchHeight: Dp = 64.dp,
    val cardLikeBottomOffset: Dp = 40.dp,
    val cardTitleEndReserved: Dp = 96.dp,
    val cardLikePillPaddingH: Dp = 8.dp,
    val cardLikePillPaddingV: Dp = 4.dp,

    // 搜索页
    val searchClearIconSize: Dp = 28.dp,
    val searchClearTouchSize: Dp = 64.dp,
    val searchInputCorner: Dp = 12.dp,
    val searchGridColumnsLarge: Int = 3,
    val searchGridColumnsMedium: Int = 3,
    val searchGridColumnsSmall: Int = 3,
    val searchGridBreakpointLarge: Dp = 900.dp,
    val searchGridBreakpointMedium: Dp = 600.dp,
)
