package com.dormevan.app.dance.ui.compose.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 全局返回按钮排版：容器水平 padding、返回图标与右侧内容的间距。 */
object DanceBackButtonDefaults {
    /** 容器左右 padding */
    val containerHorizontalPadding: Dp = 16.dp

    /** 返回图标右侧留白 */
    val gapAfterBack: Dp = containerHorizontalPadding

    /** 内容水平 padding，与 gapAfterBack 相同 */
    val contentHorizontalPadding: Dp = gapAfterBack
}
