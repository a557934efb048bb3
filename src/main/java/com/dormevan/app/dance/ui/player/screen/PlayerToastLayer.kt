/*
 * Draws overlay pieces for the player: a settings tap target, up to two self-dismissing banners
 * and a static three-bar indicator. PlayerToastLayer decides which banners to show. Each banner
 * runs its own timer and calls its consume callback when that timer ends. The caller must then
 * clear the matching state, or the banner stays on screen.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Minimum size in both directions; the horizontal padding can make the box wider than this for a
 * longer label.
 */
private val PLAYER_SETTINGS_SIZE = 72.dp

@Composable
internal fun PlayerSettingsEntry(
    onClick: () -> Unit,
) {
    // The clip comes before clickable, so the press ripple is confined to the rounded corners.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = PLAYER_SETTINGS_SIZE, minHeight = PLAYER_SETTINGS_SIZE)
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp)
            .testTag("player_settings_entry"),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "设置",
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}

@Composable
private fun PlayerToastBanner(
    text: String,
    durationMs: Long,
    restartKey: Any?,
    onDismiss: () -> Unit,
) {
    // 持最新的 onDismiss；restartKey 变化时重新计时。
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    // The timer restarts only when restartKey changes. A new text or duration with the same key
    // keeps the old countdown. If the banner leaves composition early, the coroutine is cancelled
    // and onDismiss is never called.
    LaunchedEffect(restartKey) {
        delay(durationMs)
        currentOnDismiss()
    }
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xE6101010))
            .border(1.dp, Color(0x66FFFFFF), RoundedCornerShape(16.dp))
            .padding(horizontal = 32.dp, vertical = 18.dp)
            .semantics(mergeDescendants = false) {
                // With a polite live region, screen readers announce the text when it appears or
                // changes, without interrupting current speech.
                liveRegion = LiveRegionMode.Polite
            },
        color = Color.White,
        fontSize = 26.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}

@Composable
internal fun PlayerToastLayer(
    toast: PlayerToast?,
    quotaToast: String?,
    onToastConsumed: () -> Unit,
    onQuotaToastConsumed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With nothing to show, the layer returns before emitting the padded column, so it takes no
    // space.
    if (toast == null && quotaToast == null) return
    Column(
        modifier = modifier.padding(start = 24.dp, top = 96.dp, end = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (toast != null) {
            PlayerToastBanner(
                text = toast.text,
                durationMs = if (toast.isLong) 4500L else 3000L,
                restartKey = toast.id,
                onDismiss = onToastConsumed,
            )
        }
        // The two banners time out independently. The regular toast sits above this one, 12 dp
        // apart.
        if (quotaToast != null) {
            // 文案本身作为重新计时的键
            PlayerToastBanner(
                text = quotaToast,
                durationMs = 3000L,
                restartKey = quotaToast,
                onDismiss = onQuotaToastConsumed,
            )
        }
    }
}

@Composable
internal fun PlayingBars(
    color: Color,
) {
    // The bars have fixed heights and nothing animates them. The tallest matches the 18 dp row
    // height, and the shorter bars are centred vertically.
    val heights = listOf(10.dp, 18.dp, 13.dp)
    Row(
        modifier = Modifier
            .testTag("playing_bars")
            .height(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        heights.forEachIndexed { index, barHeight ->
            if (index > 0) {
                Spacer(Modifier.width(3.dp))
            }
            Box(
                Modifier
                    .width(4.dp)
                    .height(barHeight)
                    .clip(RoundedCornerShape(2.dp))
                    .background(color)
            )
        }
    }
}
