/*
 * Renders a centered empty-state column that stacks an optional image, a title, an optional
 * subtitle and an optional action button, top to bottom. The image slot prefers lineArt over icon,
 * so passing both shows only the line art, and whichever image appears is followed by a 24dp gap.
 * The button is drawn only when both actionText and onAction are given. The private preview wraps
 * the component in DanceTheme and passes an icon and action text.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.tooling.preview.Preview
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 通用空状态：默认使用小图标 + 标题 + 说明。
 *
 * 如果需要更安静的插画气质，可改为传入单色线稿插画，此时不再显示小图标。
 */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: Painter? = null,
    lineArt: Painter? = null,
    actionText: String? = null,
    onAction: (() -> Unit)? = null
) {
    // Theme colors and dimensions are read once and shared by the image tints, the text colors and
    // the button.
    val colors = DanceTheme.colors
    val dimension = DanceTheme.dimens

    // Padding comes after fillMaxWidth, so the content gets the full width minus 24dp on each
    // side; Arrangement.Center only has an effect when the caller's modifier gives the column
    // extra height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Line art is checked first, so it replaces the icon; with neither image, the column
        // starts directly at the title and no leading spacer is added.
        if (lineArt != null) {
            // Fit keeps the art's aspect ratio inside the 180dp box, and the tint plus 0.75 alpha
            // give a single muted color; the test tag lets tests tell this branch from the icon
            // branch.
            Image(
                painter = lineArt,
                contentDescription = null,
                modifier = Modifier
                    .testTag("empty_state_line_art")
                    .size(180.dp),
                contentScale = ContentScale.Fit,
                alpha = 0.75f,
                colorFilter = ColorFilter.tint(colors.textPrimary)
            )
            Spacer(modifier = Modifier.height(24.dp))
        } else if (icon != null) {
            // The fallback icon is smaller and much fainter (80dp at 0.3 alpha) than the line art.
            Image(
                painter = icon,
                contentDescription = null,
                modifier = Modifier
                    .testTag("empty_state_icon")
                    .size(80.dp),
                alpha = 0.3f,
                colorFilter = ColorFilter.tint(colors.textPrimary)
            )
            Spacer(modifier = Modifier.height(24.dp))
        }

        Text(
            text = title,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall
        )
        // The 12dp spacer sits inside the let, so the gap exists only for a non-null subtitle; an
        // empty string still adds the gap and an empty text.
        subtitle?.let {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = it,
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        // Action text without a callback, or a callback without text, draws no button and no
        // spacer.
        if (actionText != null && onAction != null) {
            Spacer(modifier = Modifier.height(24.dp))
            // Only the height has a theme-defined minimum, so the button's width follows its
            // label.
            Button(
                onClick = onAction,
                modifier = Modifier.sizeIn(minHeight = dimension.minClickHeight),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary
                )
            ) {
                Text(
                    text = actionText,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

@Preview
@Composable
private fun EmptyStatePreview() {
    DanceTheme {
        // No onAction is passed here, so this preview shows no button even though actionText is
        // set.
        EmptyState(
            title = "空空的舞池",
            subtitle = "舞曲载入后，曲目就会在这里排成一场安心的轮舞。",
            icon = painterResource(id = R.drawable.ic_music_note),
            actionText = "导入舞曲"
        )
    }
}
