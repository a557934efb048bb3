/*
 * Shows a full-screen play-mode picker: a dimmed backdrop with a centred card that lists every
 * mode in PlayMode.displayOrder. Each row is drawn by PlayModeOption. The row equal to current is
 * highlighted, and tapping a row passes that row's mode to onPick. The sheet keeps no state of its
 * own, so the caller supplies current and decides whether to hide the sheet after onPick or
 * onDismiss.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 播放方式选择 sheet（Compose）。
 *
 * 点遮罩 = onDismiss（取消，不换）；点某条 = onPick（换）。
 *
 * @param current 当前生效的播放方式
 * @param onPick 点了某条（会换）
 * @param onDismiss 取消（点遮罩，不换）
 */
@Composable
fun PlayModeSheet(
    current: PlayMode,
    onPick: (PlayMode) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = DanceTheme.colors
    // The backdrop fills the screen and calls onDismiss on a tap, so tapping anywhere around the
    // card cancels without changing the mode.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(c.scrimBg)
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 62% of the screen width, and its height wraps the title, subtitle and
        // option rows.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.62f)
                .clip(RoundedCornerShape(16.dp))
                .background(c.bgCard)
                .clickable(enabled = false, onClick = {})
                .padding(24.dp),
        ) {
            Text(text = "播放方式", color = c.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))
            Text(
                text = "一首放完之后，接下来怎么放",
                color = c.textSecondary,
                fontSize = 20.sp,
            )
            Spacer(Modifier.height(16.dp))

            // 按 displayOrder 列出每种播放方式，当前生效的那条为选中。
            PlayMode.displayOrder.forEach { m ->
                PlayModeOption(mode = m, selected = m == current, onClick = { onPick(m) })
                // A spacer follows every option, including the last, so the space below the final
                // row is 10dp plus the card's 24dp padding, 34dp in all.
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

/** sheet 里一条播放方式（选中那条主色实底 + checkmark）。 */
@Composable
private fun PlayModeOption(mode: PlayMode, selected: Boolean, onClick: () -> Unit) {
    val c = DanceTheme.colors
    // One foreground colour serves the headline, the selected tagline and the checkmark:
    // textOnPrimary on the primary-filled selected row, textPrimary otherwise.
    val onSel = if (selected) c.textOnPrimary else c.textPrimary
    // The order of modifiers matters here: clip comes before background and clickable so the fill
    // and the ripple stay rounded, and sizeIn comes before padding, so the 84dp minimum includes
    // the 12dp top and bottom padding and leaves the content at least 60dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) c.primary else c.bgMain)
            .clickable(onClick = onClick)
            .sizeIn(minHeight = 84.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1 gives the text column all the width the checkmark does not use, which
        // keeps the checkmark at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = mode.headline(),
                color = onSel,
                fontSize = 26.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(2.dp))
            // The selected row keeps the tagline in onSel so it stays readable on the primary
            // fill, while unselected rows dim it to textSecondary.
            Text(
                text = mode.tagline(),
                color = if (selected) onSel else c.textSecondary,
                fontSize = 22.sp,
            )
        }
        // The checkmark and its gap appear only on the selected row, so unselected rows give their
        // full width to the text.
        if (selected) {
            Spacer(Modifier.width(12.dp))
            Icon(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = "当前选中",
                modifier = Modifier.size(36.dp),
                tint = onSel,
            )
        }
    }
}
