/*
 * Renders a one-line pill label that tells a content item's access type (VIP, free, trial or the
 * raw type), and shows nothing when VIP support is off in the channel config or the type is
 * missing. The label text comes from contentBadgeLabel. The colors come from contentBadgeStyle,
 * chosen by the VIP and trial predicates. The shape, width and padding switch on cornerHugging.
 * Every predicate trims the type and compares it without regard to case, so " Trial " and "TRIAL"
 * are treated the same.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.ContentBadgeFreeBg as contentBadgeFreeBg
import com.dormevan.app.dance.ui.compose.theme.ContentBadgeTrialBg as contentBadgeTrialBg
import com.dormevan.app.dance.ui.compose.theme.OnVipGold as onVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import java.util.Locale

@Composable
fun ContentBadge(
    playLimited: Boolean,
    contentType: String?,
    modifier: Modifier = Modifier,
    /** Cover overlay: pill sits above the thumbnail → stronger tinted background. */
    onCover: Boolean = true,
    /** Hugs the card's top-end corner with a fixed width. */
    cornerHugging: Boolean = false,
    /** Base text style of the label. */
    textStyle: TextStyle = MaterialTheme.typography.labelSmall,
) {
    // When VIP is disabled, every badge is hidden, including the free and trial ones.
    if (!ChannelConfig.enableVip) return

    // A null, empty or whitespace-only type gives a null label, so no badge is drawn.
    val label = contentBadgeLabel(playLimited, contentType) ?: return
    val colors = DanceTheme.colors
    val d = DanceTheme.dimens
    // VIP and trial can't both be true: trial needs playLimited false and the type "trial", while
    // VIP needs playLimited or the type "vip".
    val vipStyle = isVipBadgeStyle(playLimited, contentType)
    val trialStyle = isTrialBadgeStyle(playLimited, contentType)
    val style = contentBadgeStyle(
        colors = colors,
        onCover = onCover,
        vipStyle = vipStyle,
        trialStyle = trialStyle,
    )

    val shape =
        if (cornerHugging) {
            // Only the top-end corner, which matches the card's own corner, and the bottom-start
            // corner are rounded, so the pill sits flush in the card's corner.
            RoundedCornerShape(
                topStart = 0.dp,
                topEnd = d.cardCorner,
                bottomEnd = 0.dp,
                bottomStart = d.contentBadgeHugCorner,
            )
        } else {
            RoundedCornerShape(d.vipBadgeCorner)
        }

    val border = style.border
    val layoutModifier =
        if (cornerHugging) modifier.width(d.contentBadgeHugWidth) else modifier
    // Clipping comes before the background so the fill follows the shape. Padding comes last so it
    // sits inside the fill and the border.
    val backgroundModifier =
        layoutModifier
            .clip(shape)
            .background(style.background)
            .then(
                if (border != null) {
                    Modifier.border(1.dp, border, shape)
                } else {
                    Modifier
                },
            )
            .padding(
                horizontal = if (cornerHugging) d.contentBadgeHugPaddingH else d.vipBadgePaddingH,
                vertical = if (cornerHugging) d.contentBadgeHugPaddingV else d.vipBadgePaddingV,
            )

    Text(
        text = label,
        modifier = backgroundModifier,
        color = style.content,
        textAlign = if (cornerHugging) TextAlign.Center else null,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = textStyle.copy(fontWeight = FontWeight.SemiBold),
    )
}

/**
 * Uses trialStyle = false, so a trial badge on a cover gets the free background.
 */
fun contentBadgeStyle(
    colors: DanceColors,
    onCover: Boolean,
    vipStyle: Boolean,
): ContentBadgeStyle = contentBadgeStyle(colors, onCover, vipStyle, trialStyle = false)

fun contentBadgeStyle(
    colors: DanceColors,
    onCover: Boolean,
    vipStyle: Boolean,
    trialStyle: Boolean,
): ContentBadgeStyle =
    when {
        onCover && vipStyle -> ContentBadgeStyle(vipGoldDesign, onVipGold, null)
        onCover && trialStyle -> ContentBadgeStyle(contentBadgeTrialBg, colors.textOnPrimary, null)
        onCover -> ContentBadgeStyle(contentBadgeFreeBg, colors.textOnPrimary, null)
        vipStyle -> ContentBadgeStyle(colors.vipGold, onVipGold, null)
        // Plain outlined badge outside of covers
        else -> ContentBadgeStyle(Color.Transparent, colors.textSecondary, colors.divider)
    }

/**
 * Examples: " Trial " gives "限免", "premium" gives "PREMIUM", and playLimited=true with "free"
 * still gives "VIP".
 */
fun contentBadgeLabel(playLimited: Boolean, contentType: String?): String? {
    val type = contentType?.trim() ?: return null
    if (type.isEmpty()) return null
    val lower = type.lowercase(Locale.ROOT)
    if (playLimited || lower == "vip") return "VIP"
    return when (lower) {
        "free" -> "免费"
        "trial" -> "限免"
        else -> type.uppercase(Locale.ROOT)
    }
}

/**
 * A null contentType makes the nullable equals return false, so the result is false.
 */
fun isFreeBadgeWithPlayCount(playLimited: Boolean, contentType: String?): Boolean =
    !playLimited && contentType?.trim().equals("free", ignoreCase = true)

fun isTrialBadgeStyle(playLimited: Boolean, contentType: String?): Boolean =
    !playLimited && contentType?.trim().equals("trial", ignoreCase = true)

/**
 * playLimited alone makes the style VIP, which matches the "VIP" label that contentBadgeLabel
 * returns in that case.
 */
fun isVipBadgeStyle(playLimited: Boolean, contentType: String?): Boolean =
    playLimited || contentType?.trim().equals("vip", ignoreCase = true)
