/*
 * Renders a video quality picker as an overlay: a full-screen scrim that closes on tap, with a
 * panel pinned to the right edge holding a two-column grid of cards, one per VideoQualityVariant.
 * QualitySheet forwards to QualityDrawer, which passes the tiers through DrawerCardGrid into
 * DrawerCardItem, and qualityTagline supplies each subtitle. Each card's colors, border, VIP badge
 * and accessibility state depend only on whether its tier is the current one and whether it is
 * locked. Nothing here holds state, so the caller must update currentTier after a pick for the
 * highlight to move.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.model.VideoQualityVariant
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.OnVipGold as onVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign

/**
 * 清晰度抽屉：半透明遮罩上贴屏右居中的 640dp 面板，点遮罩关闭。
 *
 *  - 当前档以选中态高亮
 *  - 锁定档位点击走 onLockedPick，其余走 onPick
 *
 * 副标题语义：随 tier 标识固定。hd / fhd（以及任何锁定档位）卡片上始终显示 VIP 标签。
 */
@Composable
fun QualityDrawer(
    tiers: List<VideoQualityVariant>,
    currentTier: String,
    onPick: (String) -> Unit,
    onLockedPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Theme colors are read once here and shared by the scrim and the panel.
    val colors = DanceTheme.colors
    // The scrim's clickable handles taps anywhere outside the panel and calls onDismiss. The
    // TopStart content alignment does not place the panel, because the panel sets its own
    // align(CenterEnd).
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.scrimBg)
            .clickable(onClick = onDismiss)
            .testTag("quality_drawer"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Clip comes before background so the card color follows the rounded shape. Only the left
        // corners are rounded because the right side sits flush against the screen edge. Padding
        // comes after background, so the padded area is still painted with bgCard.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(640.dp)
                .align(Alignment.CenterEnd)
                .clip(
                    RoundedCornerShape(
                        topStart = 24.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 24.dp,
                    ),
                )
                .background(colors.bgCard)
                .clickable(enabled = false, onClick = {})
                .padding(horizontal = 28.dp, vertical = 32.dp)
                .testTag("quality_drawer_panel"),
        ) {
            DrawerSectionLabel("画质")
            Spacer(modifier = Modifier.height(12.dp))
            // With two columns, three tiers become the rows [first, second] and [third], and the
            // third card is padded with one empty cell. The VIP badge is shown for hd and fhd even
            // when they are unlocked, and for any other tier only when it is locked.
            DrawerCardGrid(
                items = tiers,
                columns = 2,
            ) { tier ->
                DrawerCardItem(
                    key = "q_${tier.tier}",
                    title = tier.label,
                    subtitle = qualityTagline(tier.tier),
                    vipTag = tier.tier == "fhd" || tier.tier == "hd" || tier.locked,
                    locked = tier.locked,
                    selected = tier.tier == currentTier,
                    onClick = remember(onLockedPick, tier, onPick) {
                        {
                            // The lock flag is checked before anything else. A locked tier that is
                            // also the current one still goes to onLockedPick, never to onPick.
                            if (tier.locked) onLockedPick(tier.tier) else onPick(tier.tier)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Same as [QualityDrawer].
 */
@Composable
fun QualitySheet(
    tiers: List<VideoQualityVariant>,
    currentTier: String,
    onPick: (String) -> Unit,
    onLockedPick: (String) -> Unit,
    onDismiss: () -> Unit,
) = QualityDrawer(
    tiers = tiers,
    currentTier = currentTier,
    onPick = onPick,
    onLockedPick = onLockedPick,
    onDismiss = onDismiss,
)

/** Section heading with an optional trailing hint on the same line. */
@Composable
private fun DrawerSectionLabel(text: String, trailing: String? = null) {
    val colors = DanceTheme.colors
    // The spacer and the hint are only composed when trailing is non-null, so a plain heading has
    // no trailing gap.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            color = colors.textPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (trailing != null) {
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = trailing,
                color = colors.textSecondary,
                fontSize = 16.sp,
            )
        }
    }
}

/** Lays items out in rows of [columns]; a short last row is padded with empty cells. */
@Composable
private fun <T> DrawerCardGrid(
    items: List<T>,
    columns: Int,
    renderItem: @Composable (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked returns lists of at most `columns` items. An empty list produces no rows, and a
        // non-positive `columns` makes chunked throw IllegalArgumentException.
        for (row in items.chunked(columns)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (item in row) {
                    // Every cell gets weight 1f, so each cell in a row takes an equal share of the
                    // row's width.
                    Box(modifier = Modifier.weight(1f)) {
                        renderItem(item)
                    }
                }
                // Padding a short last row keeps cell widths the same as in full rows. With
                // columns = 2 and a single leftover item, one Spacer is added, so that card stays
                // half-width instead of stretching across the row.
                repeat(columns - row.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Draws one card at least 96dp tall. When selected it uses a primary background with a 2dp primary
 * border; otherwise it uses bgMain with a 1dp divider border. The key is used only to build test
 * tags.
 */
@Composable
private fun DrawerCardItem(
    key: String,
    title: String,
    subtitle: String,
    vipTag: Boolean,
    locked: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    val bg = if (selected) colors.primary else colors.bgMain
    val titleColor = if (selected) colors.textOnPrimary else colors.textPrimary
    val subtitleColor = if (selected) colors.textOnPrimary else colors.textSecondary
    // The lambda is remembered against selected and locked. Locked takes priority, so a locked
    // card that is selected is announced as requiring membership rather than as selected.
    val cardSemantics: SemanticsPropertyReceiver.() -> Unit = remember(selected, locked) {
        {
            stateDescription = if (locked) "需要开通会员" else if (selected) "已选中" else "未选中"
        }
    }
    // Clip is placed before background, border and clickable, so the fill and the press indication
    // both stay inside the 14dp rounded shape. The border repeats that shape so the outline lines
    // up with the clip.
    Box(
        modifier = Modifier
            .sizeIn(minHeight = 96.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) colors.primary else colors.divider,
                shape = RoundedCornerShape(14.dp),
            )
            .clickable(onClick = onClick)
            .semantics(properties = cardSemantics)
            .testTag("drawer_card_$key"),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Row {
                // Giving the title weight(1f) lets it take the remaining width and pushes the VIP
                // badge to the trailing edge of the row.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = titleColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (vipTag) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(vipGoldDesign)
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                            .testTag("drawer_card_${key}_vip_tag"),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "VIP",
                            color = onVipGold,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 13.sp,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // For tiers that qualityTagline does not map, it returns an empty string. The Text and
            // the 4dp spacer above it are still composed, so the card keeps the same layout.
            Text(
                text = subtitle,
                color = subtitleColor,
                fontSize = 18.sp,
            )
        }
    }
}

/** Short subtitle shown beneath the quality label on every drawer card. */
fun qualityTagline(tier: String): String = when (tier) {
    "sd" -> "画面一般"
    "hd" -> "画面清楚"
    "fhd" -> "画面最清楚"
    else -> ""
}
