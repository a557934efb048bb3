/*
 * Draws a divider line across the bottom of a message row, behind its content, using the theme
 * divider colour and the MessageRowStyle thickness converted to pixels with the current density.
 */
@file:JvmName("MessageRowStyleKt")

package com.dormevan.app.dance.notification

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

@Composable
internal fun Modifier.messageRowDivider(): Modifier {
    val color = DanceTheme.colors.divider
    val density = LocalDensity.current
    val thickness = with(density) { MessageRowStyle.dividerThickness.toPx() }
    return drawBehind {
        // Centre the line on the bottom edge of the row
        val y = size.height - thickness / 2
        // With a row height of 100px and a thickness of 2px, y is 99, so the stroke covers 98 to
        // 100 and stays inside the row.
        drawLine(
            color = color,
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = thickness
        )
    }
}
