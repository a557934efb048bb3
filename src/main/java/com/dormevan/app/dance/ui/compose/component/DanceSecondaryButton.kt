/*
 * Renders the outlined secondary button with the same theme tokens and click and focus wiring as
 * the primary one, but with a transparent fill, a 1 dp border in the shared shape, and text and
 * border colors the caller can override.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable

/**
 * Secondary 按钮：次要动作。
 * 透明容器 + 细描边（[borderColor]，默认 [DanceColors.divider]），文字 [contentColor]；
 * Disabled 时文字切 [DanceColors.textTertiary]。
 */
@Composable
fun DanceSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentColor: Color = DanceTheme.colors.textSecondary,
    borderColor: Color = DanceTheme.colors.divider,
) {
    // The theme colors are read again here because the parameter defaults cover only contentColor
    // and borderColor, while the disabled text color comes from the theme.
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    val shape = RoundedCornerShape(dimens.radiusMedium)
    // Clip comes before border and background so both follow the rounded shape; padding is applied
    // last, so the 24 dp inset sits inside the border.
    Box(
        modifier = modifier
            .heightIn(min = dimens.minClickHeight)
            .danceClickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .danceFocusable(shape = shape, enabled = enabled)
            .clip(shape)
            .border(1.dp, borderColor, shape)
            .background(Color.Transparent)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // When disabled, only the text changes to textTertiary, replacing contentColor; the border
        // keeps borderColor.
        Text(
            text = text,
            color = if (enabled) contentColor else colors.textTertiary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
