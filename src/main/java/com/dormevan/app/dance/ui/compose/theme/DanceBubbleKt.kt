/*
 * Wraps content in a Surface shaped, colored and elevated from DanceBubble and the current theme's
 * bgCard, and stacks the children vertically.
 */
@file:JvmName("DanceBubbleKt")

package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * 气泡容器：圆角卡片底色上纵向排列内容。
 */
@Composable
fun DanceBubbleSurface(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(DanceBubble.corner),
        color = DanceTheme.colors.bgCard,
        shadowElevation = DanceBubble.elevation,
    ) {
        // Column adds no padding or spacing, so content sits directly against the rounded edges
        // unless the caller pads it.
        Column(content = content)
    }
}
