/*
 * Draws a "more actions" button whose outer box is at least 64dp square and takes the clicks, with
 * a 48dp circle holding the icon at its center. onCover picks between two looks: a theme overlay
 * background with a white icon, or a transparent circle with the theme's primary text color. When
 * horizontal is set, the icon shrinks from 28dp to 24dp and is rotated 90 degrees.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.White
import com.dormevan.app.dance.ui.compose.theme.danceClickable

/**
 * “更多操作”入口。
 */
@Composable
fun MoreActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onCover: Boolean = true,
    horizontal: Boolean = false
) {
    val colors = DanceTheme.colors
    // Clicks are handled on the outer box, so taps in the margin around the visible 48dp circle
    // still register.
    Box(
        modifier = modifier
            .sizeIn(minWidth = 64.dp, minHeight = 64.dp)
            .danceClickable(
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The clip comes before the background, so the fill is drawn as a circle and not as a
        // square.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(
                    color = if (onCover) colors.metaOverlayBg else Color.Transparent
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_more_vert),
                contentDescription = "更多操作",
                modifier = Modifier
                    .size(if (horizontal) 24.dp else 28.dp)
                    .rotate(if (horizontal) 90f else 0f),
                tint = if (onCover) White else colors.textPrimary
            )
        }
    }
}
