/*
 * Builds two pieces of the player detail screen: a membership promotion banner and a
 * sideways-scrolling row of metadata chips for one video. Each returns early and draws nothing
 * when it has nothing to show: the banner when ChannelConfig.enableVip is off or the user is
 * already a VIP, the chip row when it has no badge, ranking or text. The banner stacks a cropped
 * image, a dark gradient and a text row inside one Box, so each later child draws over the earlier
 * ones.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.compose.component.ContentBadge
import com.dormevan.app.dance.ui.compose.component.contentBadgeLabel

/**
 * Opaque dark fill drawn behind every MetaChip.
 */
private val DETAIL_SURFACE = Color(0xFF1A1A1A)

/**
 * Full-width rounded button at least 64dp tall; secondary swaps the solid blue fill for white at
 * alpha 0x33 (about 20%), and the whole padded box takes the click.
 */
@Composable
private fun GateButton(text: String, onClick: () -> Unit, secondary: Boolean = false) {
    val bg = if (secondary) Color(0x33FFFFFF) else Color(0xFF4A90D9)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = 64.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .clickable { onClick() }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** 会员促销带：背景横幅 + 叠加文字信息。 */
@Composable
fun MemberPromoBanner(
    isVipUser: Boolean,
    quotaLine: String?,
    onOpen: () -> Unit,
) {
    // Returning before the Spacer means a hidden banner also leaves no 12dp gap.
    if (!ChannelConfig.enableVip || isVipUser) return
    Spacer(Modifier.height(12.dp))
    // clickable comes after clip, so the ripple stays inside the rounded corners, and it covers
    // the whole banner, so a tap anywhere calls onOpen, not only the pill on the right.
    Box(
        modifier = Modifier
            .testTag("player_member_promo")
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .heightIn(min = 76.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable { onOpen() },
    ) {
        // matchParentSize makes the image follow the Box size instead of setting it, and Crop
        // fills that area without stretching.
        Image(
            painter = painterResource(R.drawable.player_member_banner),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        // 左侧深色渐变确保文字可读
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0xF20F1620),
                        0.55f to Color(0x8C0F1620),
                        1f to Color(0x330F1620),
                    ),
                ),
        )
        // Only this Row sizes the Box; heightIn keeps it at least 76dp, and two-line text can make
        // it taller.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text only the width left after the spacer and pill, so long
            // text is ellipsized instead of pushing the pill out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "会员畅看，不限次数",
                    color = Color(0xFFF5E3C0),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The quota line and its 3dp gap appear only when quotaLine is non-null; an empty
                // string still adds the gap.
                quotaLine?.let {
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = it,
                        color = Color(0xFFD8C7A8),
                        fontSize = 22.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            Text(
                text = "开通会员",
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFE8A33D))
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                color = Color(0xFF3A2600),
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun MetaChip(text: String) {
    // With maxLines 1 and the default overflow, long chip text is clipped at the edge.
    Text(
        text = text,
        color = colorResource(R.color.playlistTextSecondary),
        fontSize = 20.sp,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(DETAIL_SURFACE)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    )
}

@Composable
fun MetaChipsRow(item: VideoItem) {
    val chips = buildList {
        // The duration is multiplied by 1000L before formatTime, so 95 is passed as 95000; zero or
        // negative values add no chip.
        item.duration.toInt().takeIf { it > 0 }?.let { add(formatTime(it * 1000L)) }
        item.categoryName?.takeIf { it.isNotBlank() }?.let { add(it) }
        item.style?.takeIf { it.isNotBlank() }?.let { add(it) }
        item.displayDifficulty?.takeIf { it.isNotBlank() }?.let { add(it) }
    }
    val ranking: VideoItem.VideoRanking? = item.ranking
    // The badge needs both the VIP switch and a non-null label from contentBadgeLabel.
    val showBadge = ChannelConfig.enableVip && contentBadgeLabel(item.isPlayLimited, item.contentType) != null
    // With no ranking, chips or badge, nothing is laid out, so no empty padded row takes space.
    if (ranking == null && chips.isEmpty() && !showBadge) return
    // Padding comes after horizontalScroll, so it is part of the scrolled content and moves with
    // the chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Display order is content badge, then ranking, then text chips.
        if (showBadge) {
            ContentBadge(
                item.isPlayLimited,
                item.contentType,
                Modifier.testTag("detail_content_badge"),
                false,
            )
        }
        if (ranking != null) {
            RankingBadge(ranking)
        }
        // Chips keep their build order: duration, category, style, difficulty.
        chips.forEach { MetaChip(it) }
    }
}
