/*
 * Fixed dp sizes for bubble cards: corners, spacing, and normal and selected elevation.
 */
package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.ui.unit.dp

/**
 * 气泡尺寸/外观常量。
 */
object DanceBubble {
    val corner = 20.dp
    val elevation = 1.5.dp
    val margin = 12.dp
    val gap = 14.dp
    val selectedBorder = 2.dp
    val selectedElevation = 3.dp
}
