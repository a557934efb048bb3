/*
 * Shared dp sizes for message rows: vertical padding and divider thickness.
 */
package com.dormevan.app.dance.notification

import androidx.compose.ui.unit.dp

object MessageRowStyle {
    val verticalPadding = 16.dp
    val dividerThickness = 1.dp
}
