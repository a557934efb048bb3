/*
 * Draws a horizontal divider in a Compose draw scope with a color given at construction, usable
 * wherever a DrawScope lambda is expected.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private class FontSizeDividerDraw(
    private val dividerColor: Color,
) : (DrawScope) -> Unit {
    // Draws a rounded line over the middle two thirds of the width, 14dp from the top.
    override fun invoke(drawScope: DrawScope) {
        // Converting dp through the draw scope's density keeps the offset and stroke width the
        // same physical size on any screen.
        val lineY: Float = with(drawScope) { 14.dp.toPx() }
        // Width divided by six gives equal side margins: a 300px width yields startX 50 and endX
        // 250, a 200px line.
        val startX: Float = drawScope.size.width / 3f / 2f
        val endX: Float = drawScope.size.width - startX
        val strokeWidth: Float = with(drawScope) { 3.dp.toPx() }
        drawScope.drawLine(
            color = dividerColor,
            start = Offset(startX, lineY),
            end = Offset(endX, lineY),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
    }
}
