/*
 * Draws the label of the clear-announcements button as text in the theme's labelLarge style.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

/**
 * The color comes from the DanceColors passed in, so the label always uses that palette's
 * secondary text color.
 */
private class ClearAllButtonContent(
    private val colors: DanceColors,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = "清空公告",
            color = colors.textSecondary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
