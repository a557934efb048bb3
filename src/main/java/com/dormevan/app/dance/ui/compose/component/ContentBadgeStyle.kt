/*
 * The colors a badge draws with; a null border means no outline.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.ui.graphics.Color

data class ContentBadgeStyle(
    val background: Color,
    val content: Color,
    val border: Color?,
)
