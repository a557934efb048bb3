/*
 * Supplies a title slot that draws a showcase heading as bold white text.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

/**
 * The white colour is fixed instead of coming from the theme, and h6 keeps its other settings with
 * only the weight changed to Bold.
 */
internal val HomeShowcaseTitle: @Composable (String) -> Unit = { title ->
    // Single-line title, cut off with an ellipsis when it does not fit
    Text(
        title,
        color = Color.White,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.h6.copy(fontWeight = FontWeight.Bold)
    )
}
