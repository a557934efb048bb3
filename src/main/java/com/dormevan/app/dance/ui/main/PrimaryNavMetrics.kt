/*
 * Sizes for the primary navigation bar: its minimum height, icon, selection indicator,
 * icon-to-label gap, item vertical padding and label font size.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object PrimaryNavMetrics {
    val BarMinHeight: Dp = 72.dp
    val IconSize: Dp = 28.dp
    val IndicatorWidth: Dp = 64.dp
    val IndicatorHeight: Dp = 34.dp
    val IconLabelGap: Dp = 4.dp
    val ItemVerticalPadding: Dp = 6.dp
    val LabelFontSize = 16.sp
}
