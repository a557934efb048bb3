package com.dormevan.app.dance.ui.home.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 分类磁贴宫格的两档：两列与三列。 */
enum class CategoryTileScale(
    internal val columns: Int,
    internal val aspectRatio: Float,
    internal val minHeight: Dp,
) {
    /** 两列宽条。 */
    Compact(2, 2.4f, 84.dp),
    /** 三列磁贴。 */
    Full(3, 2.0f, 120.dp),
}
