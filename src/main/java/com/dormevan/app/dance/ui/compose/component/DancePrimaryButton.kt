/*
 * Renders the filled primary action button: a Box that takes colors, corner radius and minimum
 * height from DanceTheme, wires taps and focus through danceClickable and danceFocusable, and
 * centres a single label; a preview shows it inside DanceTheme.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable

/**
 * Primary 按钮：主 CTA。
 * 容器 [DanceColors.primary]，文字 [DanceColors.textOnPrimary]；高度 ≥ [DanceDimens.minClickHeight]。
 */
@Composable
fun DancePrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    // One shape value feeds both the focus modifier and the clip, so the focus outline and the
    // filled area share the same rounded corners.
    val shape = RoundedCornerShape(dimens.radiusMedium)
    Box(
        modifier = modifier
            .heightIn(min = dimens.minClickHeight)
            .danceClickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .danceFocusable(shape = shape, enabled = enabled)
            .clip(shape)
            .background(colors.primary)
            .padding(horizontal = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label color is fixed here; enabled reaches only the click and focus modifiers, so a
        // disabled button draws the same colors as an enabled one.
        Text(text = text, color = colors.textOnPrimary, style = MaterialTheme.typography.labelLarge)
    }
}

@Preview(showBackground = true)
@Composable
private fun DancePrimaryButtonPreview() = DanceTheme {
    DancePrimaryButton(text = "开始计划", onClick = {})
}
