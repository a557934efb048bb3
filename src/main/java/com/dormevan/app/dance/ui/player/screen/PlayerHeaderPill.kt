/*
 * Two rounded, tappable header controls for the player screen are built here: a text-only pill and
 * a bordered button that pairs a note icon with a fixed label. Both use the same modifier order,
 * where clip comes before background so the fill follows the 22dp corners, and clickable comes
 * before padding so the padded area is tappable.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * Shows a single-line bold white label in a translucent pill and calls onClick when it is tapped.
 */
@Composable
internal fun PlayerHeaderPill(
    text: String,
    onClick: () -> Unit,
    testTag: String,
    isVipOnly: Boolean = false,
) {
    // The minimum height of 48dp sets the smallest tap target. With isVipOnly set, the fill is
    // white at alpha 0x66 (about 40%); otherwise it is black at alpha 0x33 (about 20%).
    Box(
        modifier = Modifier
            .sizeIn(minWidth = 80.dp, minHeight = 48.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(if (isVipOnly) Color(0x66FFFFFF) else Color(0x33000000))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .testTag(testTag),
        contentAlignment = Alignment.Center,
    ) {
        // Only a minimum width is set, so the pill grows with the text, and maxLines keeps that
        // text on one row.
        Text(
            text = text,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

@Composable
private fun PlayerLinkageMusicButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // The border reuses the clip's corner shape so the outline matches the rounded fill. It takes
    // its colour from the theme's primary colour, as the icon tint does.
    Row(
        modifier = modifier
            .sizeIn(minWidth = 110.dp, minHeight = 44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(Color(0x40000000))
            .border(1.5.dp, colors.primary, RoundedCornerShape(22.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag("player_linkage_music_button"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no contentDescription, so the text beside it is the only readable label.
        Icon(
            painter = painterResource(R.drawable.ic_music_note),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = colors.primary,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "同款舞曲",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}
