/*
 * Holds the player screen's test tag names, its fixed sizes and colours, and three composables for
 * its text. CouponCountdownText shows a drawing message until coupon info exists, then a live
 * countdown or an expiry notice. CreatorRow shows a creator with an avatar, a name and a dance
 * count. DescriptionBlock cuts text to one line and adds a tap-to-toggle 展开 / 收起 link only when
 * the text overflows.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.ui.compose.component.CreatorAvatar
import com.dormevan.app.dance.ui.vip.rememberCouponRemaining

/** 折叠态最多行数。 */
const val DESCRIPTION_COLLAPSED_LINES = 1

/** 详情面板列表的测试 tag。 */
const val DETAIL_LIST_TAG = "detail_list"

/** 播放列表面板角标的测试 tag。 */
const val PLAYLIST_PANEL_BADGE_TAG = "playlist_panel_badge"

/** 播放器里联动音乐按钮的测试 tag。 */
const val PLAYER_LINKAGE_MUSIC_TAG = "player_linkage_music_button"

/** 播放器页头镜像胶囊的测试 tag。 */
const val PLAYER_HEADER_PILL_MIRROR_TAG = "player_header_pill_mirror"

/** 播放器会员推广入口的测试 tag。 */
const val MEMBER_PROMO_TAG = "player_member_promo"

/** 视频画面点击区的测试 tag。 */
const val VIDEO_SURFACE_CLICK_TAG = "player_video_surface_click"

/** 播放器内设置入口的测试 tag。 */
const val SETTINGS_ENTRY_TAG = "player_settings_entry"

/** 「正在播放」动画条的测试 tag。 */
const val PLAYING_BARS_TAG = "playing_bars"

private const val PLAYER_TOAST_LONG_MS = 4500L
private const val PLAYER_TOAST_SHORT_MS = 3000L

private val PlayerOverlayCardShape = RoundedCornerShape(28.dp)
private val PlayerOverlayButtonShape = RoundedCornerShape(18.dp)
private val PlayerOverlaySecondaryShape = RoundedCornerShape(16.dp)
/**
 * These are ARGB black: alpha 0xB3 (179 of 255, about 70%) at the top and 0xE6 (230 of 255, about
 * 90%) at the bottom.
 */
private val PlayerOverlayScrimTop = Color(0xB3000000)
private val PlayerOverlayScrimBottom = Color(0xE6000000)

private val DETAIL_PANEL_WIDTH = 400.dp
internal val WindowedVideoCenterVerticalOffset = 32.dp
private val RECOMMEND_CARD_WIDTH = 170.dp
private val DETAIL_PANEL_BG = Color(0xFF000000)
private val DETAIL_SURFACE = Color(0xFF26262A)
private val DETAIL_DIVIDER = Color(0xFF3A3A3E)
private val DETAIL_SELECTED_BG = Color(0xFF1C1C20)

@Composable
internal fun CouponCountdownText(info: VipCouponInfo?) {
    // With no info yet, the placeholder shows and the early return skips rememberCouponRemaining.
    // Countdown state is therefore remembered only once a coupon exists, and a later null drops it
    // again.
    if (info == null) {
        Text("正在为您抽取今日福礼", color = Color(0xFFB37400), fontSize = 22.sp)
        return
    }
    // remaining is read through a state delegate, so each update recomposes this text. Once
    // expired turns true, the message switches to the expiry notice.
    val remaining by rememberCouponRemaining(info)
    val text = if (remaining.expired) {
        "这次的缘分已过，稍后会重新为您抽取"
    } else {
        "缘分保留倒计时 ${remaining.text}"
    }
    Text(text, color = Color(0xFFB37400), fontSize = 22.sp)
}

@Composable
internal fun CreatorRow(item: CreatorItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CreatorAvatar(item.avatarUrl, 44.dp)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                item.name,
                color = colorResource(R.color.playlistText),
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A zero or negative count hides the second line, leaving the name alone beside the 44
            // dp avatar.
            if (item.resourceCount > 0) {
                Text("${item.resourceCount} 支舞", color = colorResource(R.color.playlistTextSecondary), fontSize = 20.sp)
            }
        }
    }
}

@Composable
internal fun DescriptionBlock(text: String) {
    // 默认折叠 1 行，末尾「展开」，点击展开/收起。
    var expanded by remember(text) { mutableStateOf(false) }
    // 只有真的被截断(> 折叠行数)才显示「展开 / 收起」，否则短描述不出现无效按钮。
    var truncated by remember(text) { mutableStateOf(false) }
    // For long text, the first layout at one line overflows and sets truncated, and the next
    // composition adds the click handler and 展开. Tapping sets expanded, which keeps collapsible
    // true and 收起 visible. Short text never overflows, so neither the click nor the link appears.
    // Both states are keyed on text, so new text starts collapsed and untested again.
    val collapsible = truncated || expanded
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (collapsible) {
                    // clip comes before clickable, so the press ripple is cut to the 8 dp rounded
                    // corners. The padding is applied after, so the padded area is part of the tap
                    // target too.
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { expanded = !expanded }
                } else {
                    Modifier
                }
            )
            .padding(horizontal = 24.dp, vertical = 4.dp),
    ) {
        // maxLines switches between one line and unbounded. With Ellipsis, the collapsed line ends
        // in an ellipsis whenever the text overflows.
        Text(
            text,
            color = colorResource(R.color.playlistTextSecondary),
            fontSize = 20.sp,
            lineHeight = 28.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (expanded) Int.MAX_VALUE else DESCRIPTION_COLLAPSED_LINES,
            // 折叠态才测截断：展开后文本不再被限制，沿用首次结果即可。
            onTextLayout = { if (!expanded) truncated = it.hasVisualOverflow },
        )
        // The link is a plain Text with no handler of its own, so taps on it reach the column's
        // clickable.
        if (collapsible) {
            Spacer(Modifier.height(2.dp))
            Text(
                if (expanded) "收起" else "展开",
                color = Color(0xFF4A90D9),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
