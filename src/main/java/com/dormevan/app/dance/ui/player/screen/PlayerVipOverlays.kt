/*
 * Builds the full-screen overlays drawn over the dance player when a track is locked behind
 * membership, along with a few helpers the player screen shares. VipNoticeOverlay layers the cover
 * image, a darkening scrim, a centred card and a back row inside one Box, and both of its exits
 * call the same onBack. VipGateOverlay hands its three arguments to FatefulVipGateOverlay
 * unchanged. formatTime turns a millisecond position into a clock string. The tag builders produce
 * the stable strings that test lookups match on.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import java.util.Locale

/**
 * Shared by the card's clip and border, so the outline follows the same 28dp rounded corners as
 * the clipped background.
 */
private val PlayerOverlayCardShape = RoundedCornerShape(28.dp)
/**
 * ARGB black, with less alpha at the top than at the bottom, so the cover shows through more near
 * the top of the screen.
 */
private val PlayerOverlayScrimTop = Color(0xB3000000)
private val PlayerOverlayScrimBottom = Color(0xE6000000)

/** Back row over the video with a dark-to-transparent scrim; taps on it are consumed. */
@Composable
internal fun TopBar(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The empty tap handler sits before the background, so it covers the whole gradient area and
    // not only the row's own controls.
    DanceOverlayBackRow(
        onBack,
        Color.White,
        Modifier
            .pointerInput(Unit) { detectTapGestures(onTap = { }) }
            .background(Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent))),
        title,
        actions = actions
    )
}

/** VIP gate shown over the player when the track can be unlocked. */
@Composable
fun VipGateOverlay(
    coverUrl: String?,
    onUnlock: () -> Unit,
    onBack: () -> Unit
) {
    // Passes every argument straight through in the same order; any gate behaviour lives in the
    // callee.
    FatefulVipGateOverlay(coverUrl, onUnlock, onBack)
}

/** VIP notice shown when membership cannot be purchased on this device; only offers going back. */
@Composable
fun VipNoticeOverlay(
    coverUrl: String?,
    onBack: () -> Unit
) {
    val colors = DanceTheme.colors
    // Children stack in declaration order: cover, scrim, card, then the back row, which is drawn
    // last and so sits above the rest and gets touches first.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        VideoCoverImage(
            coverUrl,
            null,
            Modifier.fillMaxSize(),
            ContentScale.Crop
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(PlayerOverlayScrimTop, PlayerOverlayScrimBottom)
                    )
                )
        )
        // Modifier order matters here: clip comes before background so the fill is rounded, and
        // padding comes after border so the content is inset inside the outline. widthIn only caps
        // the width, so on narrow screens the card can shrink below 580dp.
        Column(
            modifier = Modifier
                .widthIn(max = 580.dp)
                .clip(PlayerOverlayCardShape)
                .background(colors.bgCard)
                .border(1.dp, Color(0x33FFFFFF), PlayerOverlayCardShape)
                .padding(horizontal = 44.dp, vertical = 36.dp)
                .testTag(PlayerNoticeCardTag),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Color(0x1AFFFFFF)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = Color.White
                )
            }
            Spacer(modifier = Modifier.height(18.dp))
            Text(
                "这支舞曲是会员专享",
                color = colors.textPrimary,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                "本机暂不支持开通会员，您可以返回挑选其他舞曲",
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = 22.sp,
                lineHeight = 32.sp
            )
            Spacer(modifier = Modifier.height(28.dp))
            // Calls the same onBack as the top back row, so both exits behave the same way.
            OverlaySecondaryButton(
                "返回挑选其他舞曲",
                onBack,
                PlayerNoticeBackButtonTag
            )
        }
        // This align overrides the Box's centre alignment for this child only, pinning the row to
        // the top-left corner.
        DanceOverlayBackRow(onBack, Color.White, Modifier.align(Alignment.TopStart))
    }
}

/**
 * These tags are attached to the notice card and its button so tests can find them.
 */
private const val PlayerNoticeCardTag = "player_notice_card"
private const val PlayerNoticeBackButtonTag = "player_notice_back_button"

private val DETAIL_PANEL_BG = Color(0xFF312A5E)
private val DETAIL_SURFACE = Color(0xFF3B3573)
private val DETAIL_DIVIDER = Color(0xFF3D3572)
private val DETAIL_SELECTED_BG = Color(0xFF332C62)
private val WindowedVideoCenterVerticalFraction = 0.58f

/**
 * Integer division drops the leftover milliseconds, and negative input is clamped to zero. Tracing
 * 3,725,000 ms: 3725 s gives h=1, m=2, s=5, so the result is "1:02:05". With 65,000 ms the hour is
 * 0, so the result is "01:05". A fixed locale keeps the output the same whatever the device's
 * default locale is.
 */
fun formatTime(ms: Long): String {
    val sec = (ms / 1000).coerceAtLeast(0)
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return if (h > 0) "%d:%02d:%02d".format(Locale.CHINA, h, m, s) else "%02d:%02d".format(Locale.CHINA, m, s)
}

fun detailActionTag(trackId: String): String = "detail_action_$trackId"
/**
 * Extends the base tag, so for id "abc" this gives "detail_action_abc_progress".
 */
fun detailActionProgressTag(trackId: String): String = "${detailActionTag(trackId)}_progress"
fun detailActionVipTag(trackId: String): String = "${detailActionTag(trackId)}_vip_tag"
/**
 * A null id and an empty id both give "recommend_card_", so those two cards would share a tag.
 */
fun recommendCardTag(videoId: String?): String = "recommend_card_${videoId.orEmpty()}"
